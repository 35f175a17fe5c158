package models

import java.util.concurrent.atomic.AtomicLong
import play.api.libs.json._
import scala.collection.concurrent.TrieMap
import scala.util._

/**
 * A note, or a comment on one. The store fills in the id.
 */
case class Entry(id: Option[Long], text: String)

object Entry {
  implicit val format: Format[Entry] = Json.format[Entry]
}

/**
 * An in-memory store of entries under a parent key (Unit for notes, the note's id for comments).
 * An empty text is refused with a Failure.
 */
class Store[P] {
  private val entries = TrieMap.empty[(P, Long), Entry]
  private val lastId = new AtomicLong

  def index(parent: P): Set[Entry] = entries.collect { case ((`parent`, _), entry) => entry }.toSet

  def show(parent: P, id: Long): Option[Entry] = entries.get((parent, id))

  def create(parent: P, entry: Entry): Try[Entry] = valid(entry).map { entry =>
    val created = entry.copy(id = Some(lastId.incrementAndGet))
    entries((parent, created.id.get)) = created
    created
  }

  def update(parent: P, id: Long, entry: Entry): Try[Entry] = valid(entry).flatMap { entry =>
    val updated = entry.copy(id = Some(id))
    if (entries.replace((parent, id), updated).isDefined) Success(updated) else Failure(new NoSuchElementException(s"no entry $id"))
  }

  def delete(parent: P, id: Long): Option[Entry] = entries.remove((parent, id))

  private def valid(entry: Entry): Try[Entry] =
    if (entry.text.trim.isEmpty) Failure(new IllegalArgumentException("empty text")) else Success(entry)
}

object Store {
  val notes = new Store[Unit]
  val comments = new Store[Long]
}
