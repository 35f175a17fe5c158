/*
 * Runs the example application's routes in a fake application: the boilerplate page and its
 * assets, the page controller's refusals, the notes and comments APIs through create, read, update
 * and delete, and their 403, 400, 404 and 405 answers. Most calls go through request, which always
 * adds the key header and a JSON body.
 */
import org.junit.Assert._
import org.junit.Test
import play.api.libs.json._
import play.api.mvc._
import play.api.test._
import play.api.test.Helpers._

class ExampleTest {
  /**
   * ExampleAuthConfig keeps this header only when it equals the api.key setting; without that
   * match, NotesApi answers 403.
   */
  val key = "X-Api-Key" -> "example-key"

  def withApp(block: => Any): Unit = running(FakeApplication())(block)

  def request(method: String, path: String, body: JsValue = Json.obj(), user: Option[String] = None) =
    // route gives None for an unmatched path, and get then throws instead of yielding a status.
    // The session holds a user only when one is passed.
    route(FakeRequest(method, path).withHeaders(key).withSession(user.map("user" -> _).toSeq: _*).withJsonBody(body)).get

  /**
   * Creates the note through POST and reads the id the store assigned from note.id in the
   * response.
   */
  def createNote(text: String) = (contentAsJson(request(POST, "/api/notes", Json.obj("note" -> Json.obj("text" -> text)))) \ "note" \ "id").as[Long]

  @Test def pageLinksEveryAssetAndEachIsServed() = withApp {
    val page = contentAsString(route(FakeRequest(GET, "/")).get)
    // Collects every href or src under /boilerplate/. Seven means the five icons and the two
    // scripts, and each one is then fetched and must answer 200.
    val assets = """(?:href|src)="(/boilerplate/[^"]+)"""".r.findAllMatchIn(page).map(_.group(1)).toList
    assertTrue(page, page.contains("<h1>Notes</h1>") && page.contains("$.fn.jquery"))
    assertEquals(7, assets.size)
    for (asset <- assets) assertEquals(asset, OK, status(route(FakeRequest(GET, asset)).get))
  }

  @Test def pageControllerAnswers405AndRefusesNonJsonBodies() = withApp {
    assertEquals(METHOD_NOT_ALLOWED, status(route(FakeRequest(GET, "/notes/new")).get))
    assertEquals(METHOD_NOT_ALLOWED, status(route(FakeRequest(PUT, "/notes/1").withJsonBody(Json.obj())).get))
    assertEquals(BAD_REQUEST, status(route(FakeRequest(POST, "/notes").withTextBody("text")).get))
  }

  @Test def notesIndexCreateShowUpdateDelete() = withApp {
    val id = createNote("first")
    assertTrue((contentAsJson(request(GET, "/api/notes")) \ "notes").as[Seq[JsValue]].contains(Json.obj("id" -> id, "text" -> "first")))
    assertEquals(Json.obj("note" -> Json.obj("id" -> id, "text" -> "first")), contentAsJson(request(GET, s"/api/notes/$id")))
    assertEquals(OK, status(request(PUT, s"/api/notes/$id", Json.obj("note" -> Json.obj("text" -> "second")))))
    assertEquals("second", (contentAsJson(request(GET, s"/api/notes/$id")) \ "note" \ "text").as[String])
    assertEquals("second", (contentAsJson(request(DELETE, s"/api/notes/$id")) \ "note" \ "text").as[String])
    assertEquals(NOT_FOUND, status(request(GET, s"/api/notes/$id")))
  }

  @Test def commentsOfANote() = withApp {
    val note = createNote("commented")
    val created = request(POST, s"/api/notes/$note/comments", Json.obj("comment" -> Json.obj("text" -> "nice")), Some("alice"))
    val id = (contentAsJson(created) \ "comment" \ "id").as[Long]
    assertEquals(Json.obj("comments" -> Json.arr(Json.obj("id" -> id, "text" -> "nice"))), contentAsJson(request(GET, s"/api/notes/$note/comments", user = Some("alice"))))
    assertEquals(OK, status(request(DELETE, s"/api/notes/$note/comments/$id", user = Some("alice"))))
  }

  @Test def forbiddenWithoutValidKeyOrForCommentsWithoutUser() = withApp {
    assertEquals(FORBIDDEN, status(route(FakeRequest(GET, "/api/notes")).get))
    assertEquals(FORBIDDEN, status(route(FakeRequest(GET, "/api/notes").withHeaders("X-Api-Key" -> "wrong")).get))
    // The key is valid here, but no user is in the session, and CommentsApi's user authority needs
    // one.
    assertEquals(FORBIDDEN, status(request(GET, s"/api/notes/${createNote("private")}/comments")))
  }

  @Test def badRequestForBodyMissingItsField() = withApp {
    assertEquals(BAD_REQUEST, status(request(POST, "/api/notes", Json.obj("comment" -> Json.obj("text" -> "misplaced")))))
  }

  @Test def notFoundForUnknownId() = withApp {
    assertEquals(NOT_FOUND, status(request(DELETE, "/api/notes/999999")))
  }

  @Test def newAnswers405() = withApp {
    assertEquals(METHOD_NOT_ALLOWED, status(request(GET, "/api/notes/new")))
  }

  @Test(expected = classOf[IllegalArgumentException]) def storeFailureRethrownOutsideProd() = withApp {
    // Store.create refuses a blank text with an IllegalArgumentException Failure; the test expects
    // that exception to come out of the call rather than a status.
    status(request(POST, "/api/notes", Json.obj("note" -> Json.obj("text" -> ""))))
  }
}
