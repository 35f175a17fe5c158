package controllers

import com.bramevia.playmate.auth.AuthConfig
import play.api.Play
import play.api.mvc._

/**
 * The user comes from Play's session; the API key from the X-Api-Key header, and only when it is
 * the api.key of conf/application.conf.
 */
trait ExampleAuthConfig extends AuthConfig {
  type User = String
  type Key = String

  def resolveUser(request: RequestHeader) = request.session.get("user")

  def resolveKey(request: RequestHeader) =
    request.headers.get("X-Api-Key").filter(key => Play.current.configuration.getString("api.key") == Some(key))
}

/**
 * Puts the named user in the session. A stand-in for a real sign-in service: it checks nothing.
 */
object SignIn extends Controller {
  def signIn(user: String) = Action { Ok(user).withSession("user" -> user) }
}
