package com.bramevia.playmate.auth

import play.api.mvc._

/**
 * What the application tells the authorization traits: its user and API key types, and how each
 * is resolved from a request.
 */
trait AuthConfig {
  type User
  type Key

  /**
   * The signed-in user, if there is one.
   */
  def resolveUser(request: RequestHeader): Option[User]

  /**
   * The API key sent with the request, if there is one.
   */
  def resolveKey(request: RequestHeader): Option[Key]
}

/**
 * User-aware authorization: the user and the key may both be absent, and each authority decides
 * on what was resolved.
 */
trait Auth {
  this: Controller with AuthConfig =>

  type Authority = Option[User] => Boolean

  type KeyAuthority = Option[Key] => Boolean

  /**
   * Runs the block only when both authorities allow the request; otherwise answers 403 Forbidden.
   */
  def UserAwareAuthorizedApiAction[A](parser: BodyParser[A], userAuthority: Authority, keyAuthority: KeyAuthority)(block: Request[A] => Result): Action[A] =
    Action(parser) { request =>
      if (userAuthority(resolveUser(request)) && keyAuthority(resolveKey(request))) block(request) else Forbidden
    }
}
