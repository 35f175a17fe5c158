/*
 * Builds Play controllers that serve CRUD-style REST routes for resources addressed by one to four
 * path ids. The RestResource traits answer every route with 405, so a controller overrides only
 * the actions it supports, and the Json variants fix the body parser to JSON. The API controllers
 * take a Resource bundle of storage functions from a ResourceDescription and authorization values
 * from an ACL trait, then wrap each action in UserAwareAuthorizedApiAction. Bodies are read from
 * the field named after the resource and validated with the implicit Format. Results go back under
 * that name, or under the plural for index. At compound levels the ACL gets only the parent ids,
 * never the last id of an item route.
 */
package com.bramevia.playmate.rest

import com.bramevia.playmate.auth.{ AuthConfig, Auth }
import play.api.libs.json._
import play.api.mvc._
import scala.util._

/**
 * Normal (non-API) resource description and controller.
 */
trait RestResource[I, A] {
  // The self-type means this trait can only be mixed into a Controller, which supplies Action,
  // parse and MethodNotAllowed.
  this: Controller =>
  /**
   * The body parser used only by create and update, the two actions that take a request body.
   */
  def parser: BodyParser[A]
  /**
   * Every default action replies 405 without reading its input, and parse.empty means no body is
   * parsed for routes that take none.
   */
  def index = Action(parse.empty) { request => MethodNotAllowed }
  /**
   * None of the API controllers in this file override _new_ or edit, so those routes stay 405
   * there too.
   */
  def _new_ = Action(parse.empty) { request => MethodNotAllowed }
  def create = Action(parser) { request => MethodNotAllowed }
  def show(id: I) = Action(parse.empty) { request => MethodNotAllowed }
  def edit(id: I) = Action(parse.empty) { request => MethodNotAllowed }
  def update(id: I) = Action(parser) { request => MethodNotAllowed }
  def delete(id: I) = Action(parse.empty) { request => MethodNotAllowed }
}

/**
 * Normal (non-API) JSON resource description and controller alias.
 */
trait JsonRestResource[I] extends RestResource[I, JsValue] {
  this: Controller =>
  /**
   * With parse.json, a request whose body is not JSON is rejected by the parser before the action
   * body runs.
   */
  override def parser = parse.json
}

/**
 * API resource description.
 */
case class Resource[I, A](name: String, index: () => Set[A], show: I => Option[A], create: A => Try[A], update: (I, A) => Try[A], delete: I => Option[A], private val _plural: Option[String] = None) {
  /**
   * The infix getOrElse binds looser than +, so with name "user" and no override this yields
   * "users"; Some("people") is used as given.
   */
  val plural = _plural getOrElse name + "s"
}

/**
 * API controller.
 */
trait JsonRestResourceController[I, A] extends JsonRestResource[I] with ResourceDescription[I, A] {
  // ACL supplies userAuthorized and keyAuthorized, which every action here passes to
  // UserAwareAuthorizedApiAction.
  this: Controller with ACL =>
  /**
   * Used both to read incoming A values in validate and to write A values (and Sets of them) into
   * Json.obj responses.
   */
  implicit val format: Format[A]

  /**
   * The reply looks like {"users": [...]}; an empty Set from resource.index gives an empty JSON
   * array, not 404.
   */
  override def index = UserAwareAuthorizedApiAction(parse.empty, userAuthorized, keyAuthorized) { request =>
    Ok(Json.obj(resource.plural -> resource.index()))
  }

  /**
   * The body must wrap the value, as in {"user": {...}}. A missing field or one that fails the
   * Format goes through recoverTotal to a 400 with the flattened validation errors.
   */
  override def create = UserAwareAuthorizedApiAction(parse.json, userAuthorized, keyAuthorized) { request =>
    (request.body \ resource.name).validate[A].map { res =>
      resource.create(res) match {
        // The reply carries the value returned by resource.create, which may differ from what the
        // client sent.
        case Success(res) => Ok(Json.obj(resource.name -> res))
        // In production a storage failure becomes a bare 500. Otherwise the throwable is rethrown,
        // so Play's error handling sees the original exception.
        case Failure(throwable) => if (play.api.Play.isProd(play.api.Play.current)) InternalServerError else throw throwable
      }
    }.recoverTotal { error => BadRequest(JsError.toFlatJson(error)) }
  }

  /**
   * A None from resource.show becomes a 404 with an empty body.
   */
  override def show(id: I) = UserAwareAuthorizedApiAction(parse.empty, userAuthorized, keyAuthorized) { request =>
    resource.show(id).map { res =>
      Ok(Json.obj(resource.name -> res))
    } getOrElse NotFound
  }

  override def update(id: I) = UserAwareAuthorizedApiAction(parse.json, userAuthorized, keyAuthorized) { request =>
    (request.body \ resource.name).validate[A].map { res =>
      resource.update(id, res) match {
        // Unlike create, the reply echoes the value parsed from the request, and whatever
        // resource.update returned in the Success is dropped.
        case Success(_) => Ok(Json.obj(resource.name -> res))
        case Failure(throwable) => if (play.api.Play.isProd(play.api.Play.current)) InternalServerError else throw throwable
      }
    }.recoverTotal { error => BadRequest(JsError.toFlatJson(error)) }
  }

  /**
   * The reply carries the value held in the Some returned by resource.delete, and None becomes
   * 404.
   */
  override def delete(id: I) = UserAwareAuthorizedApiAction(parse.empty, userAuthorized, keyAuthorized) { request =>
    resource.delete(id).map { res =>
      Ok(Json.obj(resource.name -> res))
    } getOrElse NotFound
  }

}

/**
 * Normal (non-API) compound resource description and controller.
 */
trait RestResource2[I1, I2, A] {
  // Compound form: id1 identifies the parent and id2 the item, so collection routes take only id1.
  this: Controller =>
  def parser: BodyParser[A]
  def index(id1: I1) = Action(parse.empty) { request => MethodNotAllowed }
  def _new_(id1: I1) = Action(parse.empty) { request => MethodNotAllowed }
  def create(id1: I1) = Action(parser) { request => MethodNotAllowed }
  def show(id1: I1, id2: I2) = Action(parse.empty) { request => MethodNotAllowed }
  def edit(id1: I1, id2: I2) = Action(parse.empty) { request => MethodNotAllowed }
  def update(id1: I1, id2: I2) = Action(parser) { request => MethodNotAllowed }
  def delete(id1: I1, id2: I2) = Action(parse.empty) { request => MethodNotAllowed }
}

/**
 * Normal (non-API) JSON compound resource description and controller alias.
 */
trait JsonRestResource2[I1, I2] extends RestResource2[I1, I2, JsValue] {
  this: Controller =>
  override def parser = parse.json
}

/**
 * API compound resource description.
 */
case class Resource2[I1, I2, A](name: String, index: I1 => Set[A], show: (I1, I2) => Option[A], create: (I1, A) => Try[A], update: (I1, I2, A) => Try[A], delete: (I1, I2) => Option[A], private val _plural: Option[String] = None) {
  val plural = _plural getOrElse name + "s"
}

/**
 * API compound resource controller.
 */
trait JsonRestResourceController2[I1, I2, A] extends JsonRestResource2[I1, I2] with ResourceDescription2[I1, I2, A] {
  // ACL2 makes both authorization values functions of the parent id, so access can depend on which
  // parent is addressed.
  this: Controller with ACL2[I1] =>
  implicit val format: Format[A]

  /**
   * userAuthorized(id1) and keyAuthorized(id1) are applied per route call, before the request body
   * is handled.
   */
  override def index(id1: I1) = UserAwareAuthorizedApiAction(parse.empty, userAuthorized(id1), keyAuthorized(id1)) { request =>
    Ok(Json.obj(resource.plural -> resource.index(id1)))
  }

  override def create(id1: I1) = UserAwareAuthorizedApiAction(parse.json, userAuthorized(id1), keyAuthorized(id1)) { request =>
    (request.body \ resource.name).validate[A].map { res =>
      resource.create(id1, res) match {
        case Success(res) => Ok(Json.obj(resource.name -> res))
        case Failure(throwable) => if (play.api.Play.isProd(play.api.Play.current)) InternalServerError else throw throwable
      }
    }.recoverTotal { error => BadRequest(JsError.toFlatJson(error)) }
  }

  /**
   * Only id1 reaches the ACL, so one authorization covers every id2 under the same parent.
   */
  override def show(id1: I1, id2: I2) = UserAwareAuthorizedApiAction(parse.empty, userAuthorized(id1), keyAuthorized(id1)) { request =>
    resource.show(id1, id2).map { res =>
      Ok(Json.obj(resource.name -> res))
    } getOrElse NotFound
  }

  /**
   * Failure handling and the echoed reply work the same way as in the single-id update.
   */
  override def update(id1: I1, id2: I2) = UserAwareAuthorizedApiAction(parse.json, userAuthorized(id1), keyAuthorized(id1)) { request =>
    (request.body \ resource.name).validate[A].map { res =>
      resource.update(id1, id2, res) match {
        case Success(_) => Ok(Json.obj(resource.name -> res))
        case Failure(throwable) => if (play.api.Play.isProd(play.api.Play.current)) InternalServerError else throw throwable
      }
    }.recoverTotal { error => BadRequest(JsError.toFlatJson(error)) }
  }

  /**
   * Authorized on id1 alone, like show; None from resource.delete gives 404.
   */
  override def delete(id1: I1, id2: I2) = UserAwareAuthorizedApiAction(parse.empty, userAuthorized(id1), keyAuthorized(id1)) { request =>
    resource.delete(id1, id2).map { res =>
      Ok(Json.obj(resource.name -> res))
    } getOrElse NotFound
  }

}

/**
 * Normal (non-API) compound resource description and controller.
 */
trait RestResource3[I1, I2, I3, A] {
  // Three-level form: id1 and id2 address the parent chain, and id3 the item.
  this: Controller =>
  def parser: BodyParser[A]
  def index(id1: I1, id2: I2) = Action(parse.empty) { request => MethodNotAllowed }
  def _new_(id1: I1, id2: I2) = Action(parse.empty) { request => MethodNotAllowed }
  def create(id1: I1, id2: I2) = Action(parser) { request => MethodNotAllowed }
  def show(id1: I1, id2: I2, id3: I3) = Action(parse.empty) { request => MethodNotAllowed }
  def edit(id1: I1, id2: I2, id3: I3) = Action(parse.empty) { request => MethodNotAllowed }
  def update(id1: I1, id2: I2, id3: I3) = Action(parser) { request => MethodNotAllowed }
  def delete(id1: I1, id2: I2, id3: I3) = Action(parse.empty) { request => MethodNotAllowed }
}

/**
 * Normal (non-API) JSON compound resource description and controller alias.
 */
trait JsonRestResource3[I1, I2, I3] extends RestResource3[I1, I2, I3, JsValue] {
  this: Controller =>
  override def parser = parse.json
}

/**
 * API compound resource description.
 */
case class Resource3[I1, I2, I3, A](name: String, index: (I1, I2) => Set[A], show: (I1, I2, I3) => Option[A], create: (I1, I2, A) => Try[A], update: (I1, I2, I3, A) => Try[A], delete: (I1, I2, I3) => Option[A], private val _plural: Option[String] = None) {
  val plural = _plural getOrElse name + "s"
}

/**
 * API compound resource controller.
 */
trait JsonRestResourceController3[I1, I2, I3, A] extends JsonRestResource3[I1, I2, I3] with ResourceDescription3[I1, I2, I3, A] {
  // ACL3 functions receive both parent ids.
  this: Controller with ACL3[I1, I2] =>
  implicit val format: Format[A]

  /**
   * Collection routes pass both parent ids to the ACL as well as to resource.index.
   */
  override def index(id1: I1, id2: I2) = UserAwareAuthorizedApiAction(parse.empty, userAuthorized(id1, id2), keyAuthorized(id1, id2)) { request =>
    Ok(Json.obj(resource.plural -> resource.index(id1, id2)))
  }

  override def create(id1: I1, id2: I2) = UserAwareAuthorizedApiAction(parse.json, userAuthorized(id1, id2), keyAuthorized(id1, id2)) { request =>
    (request.body \ resource.name).validate[A].map { res =>
      resource.create(id1, id2, res) match {
        case Success(res) => Ok(Json.obj(resource.name -> res))
        case Failure(throwable) => if (play.api.Play.isProd(play.api.Play.current)) InternalServerError else throw throwable
      }
    }.recoverTotal { error => BadRequest(JsError.toFlatJson(error)) }
  }

  /**
   * id3 never reaches the ACL; authorization rests on (id1, id2) only.
   */
  override def show(id1: I1, id2: I2, id3: I3) = UserAwareAuthorizedApiAction(parse.empty, userAuthorized(id1, id2), keyAuthorized(id1, id2)) { request =>
    resource.show(id1, id2, id3).map { res =>
      Ok(Json.obj(resource.name -> res))
    } getOrElse NotFound
  }

  /**
   * Same validation, failure and echo behaviour as the lower levels, with id3 passed only to
   * resource.update.
   */
  override def update(id1: I1, id2: I2, id3: I3) = UserAwareAuthorizedApiAction(parse.json, userAuthorized(id1, id2), keyAuthorized(id1, id2)) { request =>
    (request.body \ resource.name).validate[A].map { res =>
      resource.update(id1, id2, id3, res) match {
        case Success(_) => Ok(Json.obj(resource.name -> res))
        case Failure(throwable) => if (play.api.Play.isProd(play.api.Play.current)) InternalServerError else throw throwable
      }
    }.recoverTotal { error => BadRequest(JsError.toFlatJson(error)) }
  }

  /**
   * A None from resource.delete for this id triple becomes 404.
   */
  override def delete(id1: I1, id2: I2, id3: I3) = UserAwareAuthorizedApiAction(parse.empty, userAuthorized(id1, id2), keyAuthorized(id1, id2)) { request =>
    resource.delete(id1, id2, id3).map { res =>
      Ok(Json.obj(resource.name -> res))
    } getOrElse NotFound
  }

}

/**
 * Normal (non-API) compound resource description and controller.
 */
trait RestResource4[I1, I2, I3, I4, A] {
  // Four-level form: id1 to id3 address the parent chain, and id4 the item.
  this: Controller =>
  def parser: BodyParser[A]
  def index(id1: I1, id2: I2, id3: I3) = Action(parse.empty) { request => MethodNotAllowed }
  def _new_(id1: I1, id2: I2, id3: I3) = Action(parse.empty) { request => MethodNotAllowed }
  def create(id1: I1, id2: I2, id3: I3) = Action(parser) { request => MethodNotAllowed }
  def show(id1: I1, id2: I2, id3: I3, id4: I4) = Action(parse.empty) { request => MethodNotAllowed }
  def edit(id1: I1, id2: I2, id3: I3, id4: I4) = Action(parse.empty) { request => MethodNotAllowed }
  def update(id1: I1, id2: I2, id3: I3, id4: I4) = Action(parser) { request => MethodNotAllowed }
  def delete(id1: I1, id2: I2, id3: I3, id4: I4) = Action(parse.empty) { request => MethodNotAllowed }
}

/**
 * Normal (non-API) JSON compound resource description and controller alias.
 */
trait JsonRestResource4[I1, I2, I3, I4] extends RestResource4[I1, I2, I3, I4, JsValue] {
  this: Controller =>
  override def parser = parse.json
}

/**
 * API compound resource description.
 */
case class Resource4[I1, I2, I3, I4, A](name: String, index: (I1, I2, I3) => Set[A], show: (I1, I2, I3, I4) => Option[A], create: (I1, I2, I3, A) => Try[A], update: (I1, I2, I3, I4, A) => Try[A], delete: (I1, I2, I3, I4) => Option[A], private val _plural: Option[String] = None) {
  val plural = _plural getOrElse name + "s"
}

/**
 * API compound resource controller.
 */
trait JsonRestResourceController4[I1, I2, I3, I4, A] extends JsonRestResource4[I1, I2, I3, I4] with ResourceDescription4[I1, I2, I3, I4, A] {
  // ACL4 functions receive the three parent ids.
  this: Controller with ACL4[I1, I2, I3] =>
  implicit val format: Format[A]

  /**
   * The reply is keyed by resource.plural, as at every other level.
   */
  override def index(id1: I1, id2: I2, id3: I3) = UserAwareAuthorizedApiAction(parse.empty, userAuthorized(id1, id2, id3), keyAuthorized(id1, id2, id3)) { request =>
    Ok(Json.obj(resource.plural -> resource.index(id1, id2, id3)))
  }

  override def create(id1: I1, id2: I2, id3: I3) = UserAwareAuthorizedApiAction(parse.json, userAuthorized(id1, id2, id3), keyAuthorized(id1, id2, id3)) { request =>
    (request.body \ resource.name).validate[A].map { res =>
      resource.create(id1, id2, id3, res) match {
        case Success(res) => Ok(Json.obj(resource.name -> res))
        case Failure(throwable) => if (play.api.Play.isProd(play.api.Play.current)) InternalServerError else throw throwable
      }
    }.recoverTotal { error => BadRequest(JsError.toFlatJson(error)) }
  }

  /**
   * id4 reaches only resource.show, so authorization covers all items under the same (id1, id2,
   * id3).
   */
  override def show(id1: I1, id2: I2, id3: I3, id4: I4) = UserAwareAuthorizedApiAction(parse.empty, userAuthorized(id1, id2, id3), keyAuthorized(id1, id2, id3)) { request =>
    resource.show(id1, id2, id3, id4).map { res =>
      Ok(Json.obj(resource.name -> res))
    } getOrElse NotFound
  }

  /**
   * The reply echoes the parsed request value, not what resource.update returned.
   */
  override def update(id1: I1, id2: I2, id3: I3, id4: I4) = UserAwareAuthorizedApiAction(parse.json, userAuthorized(id1, id2, id3), keyAuthorized(id1, id2, id3)) { request =>
    (request.body \ resource.name).validate[A].map { res =>
      resource.update(id1, id2, id3, id4, res) match {
        case Success(_) => Ok(Json.obj(resource.name -> res))
        case Failure(throwable) => if (play.api.Play.isProd(play.api.Play.current)) InternalServerError else throw throwable
      }
    }.recoverTotal { error => BadRequest(JsError.toFlatJson(error)) }
  }

  /**
   * A None from resource.delete becomes 404; a Some returns the held value under resource.name.
   */
  override def delete(id1: I1, id2: I2, id3: I3, id4: I4) = UserAwareAuthorizedApiAction(parse.empty, userAuthorized(id1, id2, id3), keyAuthorized(id1, id2, id3)) { request =>
    resource.delete(id1, id2, id3, id4).map { res =>
      Ok(Json.obj(resource.name -> res))
    } getOrElse NotFound
  }

}

/**
 * Basic access control list-based authorization trait.
 */
trait ACL extends Auth {
  // Besides Controller, the self-type requires AuthConfig, so an ACL cannot be mixed in without
  // one.
  this: Controller with AuthConfig =>
  /**
   * Defines the user authorization (and lack thereof) to access the resource.
   */
  def userAuthorized: Authority

  /**
   * Defines the API key authorization (and lack thereof) to access the resource.
   */
  def keyAuthorized: KeyAuthority
}

/**
 * Compound access control list-based authorization trait.
 */
trait ACL2[I1] extends Auth {
  // Both members are functions of the parent id; the controllers apply them per request rather
  // than holding one fixed value.
  this: Controller with AuthConfig =>
  /**
   * Defines the user authorization (and lack thereof) to access the resource.
   */
  def userAuthorized: I1 => Authority

  /**
   * Defines the API key authorization (and lack thereof) to access the resource.
   */
  def keyAuthorized: I1 => KeyAuthority
}

/**
 * Compound access control list-based authorization trait.
 */
trait ACL3[I1, I2] extends Auth {
  // Functions of the two parent ids, in the same order the routes pass them.
  this: Controller with AuthConfig =>
  /**
   * Defines the user authorization (and lack thereof) to access the resource.
   */
  def userAuthorized: (I1, I2) => Authority

  /**
   * Defines the API key authorization (and lack thereof) to access the resource.
   */
  def keyAuthorized: (I1, I2) => KeyAuthority
}

/**
 * Compound access control list-based authorization trait.
 */
trait ACL4[I1, I2, I3] extends Auth {
  // Functions of the three parent ids, applied per request by JsonRestResourceController4.
  this: Controller with AuthConfig =>
  /**
   * Defines the user authorization (and lack thereof) to access the resource.
   */
  def userAuthorized: (I1, I2, I3) => Authority

  /**
   * Defines the API key authorization (and lack thereof) to access the resource.
   */
  def keyAuthorized: (I1, I2, I3) => KeyAuthority
}

/**
 * Resource description.
 */
trait ResourceDescription[I, A] {
  /**
   * Abstract; the concrete controller fills it in. The actions read it only inside their request
   * closures.
   */
  val resource: Resource[I, A]
}

/**
 * Compound resource description.
 */
trait ResourceDescription2[I1, I2, A] {
  /**
   * Holds the storage functions for two-id routes that JsonRestResourceController2 calls.
   */
  val resource: Resource2[I1, I2, A]
}

/**
 * Compound resource description.
 */
trait ResourceDescription3[I1, I2, I3, A] {
  /**
   * Holds the storage functions for three-id routes that JsonRestResourceController3 calls.
   */
  val resource: Resource3[I1, I2, I3, A]
}

/**
 * Compound resource description.
 */
trait ResourceDescription4[I1, I2, I3, I4, A] {
  /**
   * Holds the storage functions for four-id routes that JsonRestResourceController4 calls.
   */
  val resource: Resource4[I1, I2, I3, I4, A]
}
