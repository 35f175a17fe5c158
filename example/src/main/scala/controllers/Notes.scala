package controllers

import com.bramevia.playmate.boilerplate.views.html.boilerplate
import com.bramevia.playmate.rest._
import models._
import play.api.mvc._
import play.api.templates.Html

/**
 * The page: index renders the boilerplate layout; the other routes answer 405.
 */
object Notes extends Controller with JsonRestResource[Long] {
  override def index = Action(parse.empty) { request =>
    Ok(boilerplate(Html("Notes"))(Html("""<meta name="keywords" content="notes">"""))(
      Html("""<script>$(function () { $("#status").text("jQuery " + $.fn.jquery + " is loaded."); });</script>"""))(
      Html("""<h1>Notes</h1><p id="status">jQuery is not loaded.</p>""")))
  }
}

/**
 * The notes API: any user, signed in or not, with a valid key.
 */
object NotesApi extends Controller with ExampleAuthConfig with ACL with JsonRestResourceController[Long, Entry] {
  implicit val format = Entry.format
  val resource = Resource[Long, Entry]("note", () => Store.notes.index(()), Store.notes.show((), _),
    Store.notes.create((), _), Store.notes.update((), _, _), Store.notes.delete((), _))
  val userAuthorized: Authority = _ => true
  val keyAuthorized: KeyAuthority = _.isDefined
}

/**
 * A note's comments: a signed-in user with a valid key.
 */
object CommentsApi extends Controller with ExampleAuthConfig with ACL2[Long] with JsonRestResourceController2[Long, Long, Entry] {
  implicit val format = Entry.format
  val resource = Resource2[Long, Long, Entry]("comment", Store.comments.index, Store.comments.show,
    Store.comments.create, Store.comments.update, Store.comments.delete)
  val userAuthorized: Long => Authority = _ => _.isDefined
  val keyAuthorized: Long => KeyAuthority = _ => _.isDefined
}
