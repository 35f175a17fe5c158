package com.bramevia.playmate.boilerplate.controllers

import play.api.mvc._
import play.api.templates.{ Html, HtmlFormat }

/**
 * An icon the page links, by its file name; sizes is None for the fav icon.
 */
sealed abstract class Icon(val file: String, val sizes: Option[String])

/**
 * A script the page loads, by its path under the WebJars' META-INF/resources/webjars.
 */
case class Script(file: String)

/**
 * The assets the boilerplate page names.
 */
object BoilerplateAssets {
  case object Favicon extends Icon("favicon.ico", None)
  case object AppleIcon144 extends Icon("apple-touch-icon-144x144-precomposed.png", Some("144x144"))
  case object AppleIcon114 extends Icon("apple-touch-icon-114x114-precomposed.png", Some("114x114"))
  case object AppleIcon72 extends Icon("apple-touch-icon-72x72-precomposed.png", Some("72x72"))
  case object AppleIcon57 extends Icon("apple-touch-icon-57x57-precomposed.png", Some("57x57"))
  val MODERNIZR = Script("modernizr/2.8.3/modernizr.js")
  val JQUERY = Script("jquery/1.11.3/jquery.min.js")
}

/**
 * Renders the tag that loads each asset of the boilerplate page.
 */
trait AssetsController {
  def icon(icon: Icon): Html
  def script(script: Script): Html
}

/**
 * The default assets controller: links the assets through the reverse routes of boilerplate.routes
 * and serves them from the classpath.
 */
object BoilerplateAssetsController extends Controller with AssetsController {
  def iconAt(file: String) = controllers.Assets.at("/boilerplate/icons", file)

  def webjarAt(file: String) = controllers.Assets.at("/META-INF/resources/webjars", file)

  def icon(icon: Icon) = {
    val href = HtmlFormat.escape(routes.BoilerplateAssetsController.iconAt(icon.file).url)
    Html(icon.sizes.fold(s"""<link rel="shortcut icon" href="$href">""") { sizes =>
      s"""<link rel="apple-touch-icon-precomposed" sizes="$sizes" href="$href">"""
    })
  }

  def script(script: Script) =
    Html(s"""<script src="${HtmlFormat.escape(routes.BoilerplateAssetsController.webjarAt(script.file).url)}"></script>""")
}
