// Stand-in for the SDK maker's translation service, which can't be had here: null when the key or
// secret is refused, else the text upper-cased.
package translate

object Translator {

    fun translate(key: String?, secret: String?, text: String): String? =
        if (key.isNullOrEmpty() || secret.isNullOrEmpty()) null else text.uppercase()
}
