/*
 * Drives the authorization trait and the depth-three and depth-four resource controllers through
 * fake requests, with user and key read from plain headers. Guarded counts how often its block
 * runs, so a test can tell a refused request from one that ran. Depth3 and Depth4 echo their ids
 * back through the store functions, so each response shows which ids reached them.
 */
package com.bramevia.playmate.rest

import com.bramevia.playmate.auth.{ Auth, AuthConfig }
import org.junit.Assert._
import org.junit.Test
import play.api.libs.json._
import play.api.mvc._
import play.api.test._
import play.api.test.Helpers._
import scala.util.Success

/**
 * The user and the key come from the request's User and Key headers.
 */
trait HeaderAuthConfig extends AuthConfig {
  type User = String
  type Key = String
  /**
   * A missing header gives None, which fails the authorities below just like a non-matching value.
   */
  def resolveUser(request: RequestHeader) = request.headers.get("User")
  def resolveKey(request: RequestHeader) = request.headers.get("Key")
}

object Guarded extends Controller with HeaderAuthConfig with Auth {
  /**
   * This is mutable and shared by every test that calls Guarded; the assertions read it after the
   * refused calls to show that the block did not run.
   */
  var runs = 0
  def action = UserAwareAuthorizedApiAction(parse.empty, _ == Some("alice"), _ == Some("key")) { request =>
    runs += 1
    Ok("ran")
  }
}

/**
 * Leaves three and four ids deep: each store function answers with the ids it got, and the
 * authorities allow only the parent ids 1, 2 (and 3).
 */
object Depth3 extends Controller with HeaderAuthConfig with ACL3[Int, Int] with JsonRestResourceController3[Int, Int, Int, String] {
  implicit val format = Format(Reads.StringReads, Writes.StringWrites)
  val resource = Resource3[Int, Int, Int, String]("leaf", (a, b) => Set(s"$a/$b"), (a, b, c) => Some(s"$a/$b/$c"),
    (a, b, v) => Success(s"$a/$b:$v"), (a, b, c, v) => Success(v), (a, b, c) => None)
  /**
   * Only the parent pair (1, 2) passes, so show(1, 3, 3) answers 403.
   */
  val userAuthorized = (a: Int, b: Int) => (user: Option[String]) => (a, b) == (1, 2)
  val keyAuthorized = (a: Int, b: Int) => (key: Option[String]) => true
}

object Depth4 extends Controller with HeaderAuthConfig with ACL4[Int, Int, Int] with JsonRestResourceController4[Int, Int, Int, Int, String] {
  implicit val format = Format(Reads.StringReads, Writes.StringWrites)
  val resource = Resource4[Int, Int, Int, Int, String]("leaf", (a, b, c) => Set(s"$a/$b/$c"), (a, b, c, d) => Some(s"$a/$b/$c/$d"),
    (a, b, c, v) => Success(s"$a/$b/$c:$v"), (a, b, c, d, v) => Success(v), (a, b, c, d) => None, Some("leaves"))
  val userAuthorized = (a: Int, b: Int, c: Int) => (user: Option[String]) => true
  /**
   * Depth4 checks the key side instead: only parents (1, 2, 3) pass, whatever the key header
   * holds.
   */
  val keyAuthorized = (a: Int, b: Int, c: Int) => (key: Option[String]) => (a, b, c) == (1, 2, 3)
}

class RestModuleTest {
  @Test def actionRunsOnlyWhenBothAuthoritiesAllow() {
    val allowed = call(Guarded.action, FakeRequest().withHeaders("User" -> "alice", "Key" -> "key"))
    assertEquals("ran", contentAsString(allowed))
    assertEquals(1, Guarded.runs)
    assertEquals(FORBIDDEN, status(call(Guarded.action, FakeRequest().withHeaders("User" -> "bob", "Key" -> "key"))))
    // With no Key header, resolveKey gives None, which fails the key authority even for the
    // allowed user.
    assertEquals(FORBIDDEN, status(call(Guarded.action, FakeRequest().withHeaders("User" -> "alice"))))
    assertEquals(1, Guarded.runs)
  }

  @Test def depthThreeIdsReachStoreAndAuthorities() {
    assertEquals(Json.obj("leaf" -> "1/2/3"), contentAsJson(call(Depth3.show(1, 2, 3), FakeRequest())))
    assertEquals(Json.obj("leaf" -> "1/2:x"), contentAsJson(call(Depth3.create(1, 2), FakeRequest().withBody(Json.obj("leaf" -> "x")))))
    assertEquals(FORBIDDEN, status(call(Depth3.show(1, 3, 3), FakeRequest())))
  }

  @Test def depthFourIdsReachStoreAndAuthorities() {
    assertEquals(Json.obj("leaf" -> "1/2/3/4"), contentAsJson(call(Depth4.show(1, 2, 3, 4), FakeRequest())))
    // The list comes back under "leaves", the name given as Resource4's last argument.
    assertEquals(Json.obj("leaves" -> Json.arr("1/2/3")), contentAsJson(call(Depth4.index(1, 2, 3), FakeRequest())))
    assertEquals(FORBIDDEN, status(call(Depth4.show(1, 2, 4, 4), FakeRequest())))
  }
}
