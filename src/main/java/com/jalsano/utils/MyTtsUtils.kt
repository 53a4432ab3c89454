/*
 * Wraps one process-wide Android TextToSpeech engine: init creates it, and once the engine calls
 * back it sets US English, a slowed speech rate and a progress listener. The listener takes
 * transient audio focus when an utterance starts while music is playing, and releases it on done,
 * error or stop. isMusicPlaying is the flag these callbacks share. say speaks text and replaces
 * anything pending, while the two setUpTTsLanguage overloads map an index or a string code to a
 * Locale and fall back to English when the engine lacks it. init must run first, since every
 * engine call goes through a null-safe reference and does nothing before it.
 */
package com.jalsano.utils

import android.content.Context
import android.media.AudioManager
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import java.util.HashMap
import java.util.Locale

object MyTtsUtils {

    /**
     * Stays null until init, so say, stopTts and the language setters quietly do nothing and
     * isTtsActive returns false until then.
     */
    private var tts: TextToSpeech? = null
    /**
     * Only the utterance-id entry is read back, by say; the map is reused across calls, so each
     * call overwrites the same two keys.
     */
    private var myHashAlarm: HashMap<String?, String?> = HashMap()
    /**
     * Set right after the engine is constructed, which can be before its init callback runs, so
     * true does not guarantee that the language, rate and listener are applied yet.
     */
    var isInitialized = false
    var audioManager: AudioManager? = null
    /**
     * True only between an onStart that saw active music and the next onDone, onError or onStop;
     * it tells onDone whether there is focus to give back.
     */
    var isMusicPlaying = false

    fun init(ctx: Context) {
        audioManager = ctx.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // The lambda runs once the engine finishes binding, after the constructor has returned and
        // the field has been assigned, so it reaches the engine through the field.
        tts = TextToSpeech(ctx) {
            tts?.setLanguage(Locale.US)
            // 1.0 is the normal rate, so 0.85 speaks about 15 percent slower.
            tts?.setSpeechRate(0.85f)
            tts?.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
                override fun onDone(utteranceId: String?) {
                    // Focus is only abandoned if onStart requested it, which leaves the music
                    // state untouched for utterances spoken over silence.
                    if (isMusicPlaying) {
                        audioManager?.abandonAudioFocus(null)
                        isMusicPlaying = false
                    }
                }

                // Routing error and stop through onDone means focus is released on every path by
                // which an utterance ends.
                @Deprecated("Deprecated in Java")
                override fun onError(utteranceId: String?) = onDone(utteranceId)

                override fun onStop(utteranceId: String?, interrupted: Boolean) = onDone(utteranceId)

                override fun onStart(utteranceId: String?) {
                    // Music activity is sampled at each utterance start, so a track started
                    // mid-utterance is not seen until the next one.
                    isMusicPlaying = audioManager?.isMusicActive == true
                    if (isMusicPlaying)
                        // GAIN_TRANSIENT asks the music player to pause or duck only briefly. The
                        // null listener means later focus changes are not reported back here.
                        audioManager?.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                }
            })
        }
        isInitialized = true
    }

    /**
     * The engine's language-setting result is ignored, so callers check availability beforehand.
     */
    private fun setLanguage(loc: Locale) {
        tts?.language = loc
    }

    private fun isLanguageAvailable(loc: Locale): Boolean {
        // Any result at or above LANG_AVAILABLE counts, including country-level matches. A null
        // engine gives false, which leads callers to fall back to English.
        return tts != null && ((tts?.isLanguageAvailable(loc) ?: TextToSpeech.LANG_NOT_SUPPORTED) >= TextToSpeech.LANG_AVAILABLE)
    }

    /*
    Say method which accepts string to speak audio
     */
    fun say(s: String) {
        myHashAlarm["streamType"] = AudioManager.STREAM_NOTIFICATION.toString()
        // Every utterance carries the same fixed id, and the listener callbacks do not look at the
        // id.
        myHashAlarm[TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID] = "BLUE TEES"
        // QUEUE_FLUSH drops queued and in-progress speech, so calling say("a") and then say("b")
        // at once leaves only "b" playing. Extra parameters are passed as a null Bundle.
        tts?.speak(
            s,
            TextToSpeech.QUEUE_FLUSH,
            null,
            myHashAlarm[TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID]
        )
    }

    fun stopTts() {
        // Interrupting speech leads to onStop where the engine reports it, which hands audio focus
        // back through onDone.
        tts?.stop()
    }

    /*
    Method to check if Tts is active or not
     */
    fun isTtsActive(): Boolean {
        return tts != null && tts!!.isSpeaking
    }

    /**
     * Maps indices 0 to 11 to locales. Index 0 sets plain English, which replaces the US English
     * chosen in init, and any index outside 0 to 11 leaves the language as it is. For example, 4
     * gives Swedish if the engine has it and English otherwise.
     */
    fun setUpTTsLanguage(languageCode: Int){
        when (languageCode){
            0 -> {
                //English
                setLanguage(Locale.ENGLISH)
            }
            1 -> {
                val languageAvailable = isLanguageAvailable(Locale.KOREAN)
                if (languageAvailable){
                    setLanguage(Locale.KOREAN)
                }else{
                    setLanguage(Locale.ENGLISH)
                }
            }
            2 -> {
                val languageAvailable = isLanguageAvailable(Locale.JAPANESE)
                if (languageAvailable){
                    setLanguage(Locale.JAPANESE)
                }else{
                    setLanguage(Locale.ENGLISH)
                }
            }
            3 -> {
                val languageAvailable = isLanguageAvailable(Locale.GERMAN)
                if (languageAvailable){
                    setLanguage(Locale.GERMAN)
                }else{
                    setLanguage(Locale.ENGLISH)
                }
            }
            4 -> {
                // Building the Locale with an empty country asks for the language alone, so any
                // Swedish voice passes the check.
                val languageAvailable = isLanguageAvailable(Locale("sv",""))
                if (languageAvailable){
                    setLanguage(Locale("sv",""))
                }else{
                    setLanguage(Locale.ENGLISH)
                }
            }
            5 -> {
                val languageAvailable = isLanguageAvailable(Locale.FRENCH)
                if (languageAvailable){
                    setLanguage(Locale.FRENCH)
                }else{
                    setLanguage(Locale.ENGLISH)
                }
            }
            6 -> {
                // fr_CA passes the check at LANG_AVAILABLE even when the engine has only generic
                // French, so in that case Canadian French is requested rather than English.
                val languageAvailable = isLanguageAvailable(Locale.CANADA_FRENCH)
                if (languageAvailable){
                    setLanguage(Locale.CANADA_FRENCH)
                }else{
                    setLanguage(Locale.ENGLISH)
                }
            }
            7 -> {
                val languageAvailable = isLanguageAvailable(Locale("es",""))
                if (languageAvailable){
                    setLanguage(Locale("es",""))
                }else{
                    setLanguage(Locale.ENGLISH)
                }
            }
            8 -> {
                val languageAvailable = isLanguageAvailable(Locale.ITALIAN)
                if (languageAvailable){
                    setLanguage(Locale.ITALIAN)
                }else{
                    setLanguage(Locale.ENGLISH)
                }
            }
            9 -> {
                val languageAvailable = isLanguageAvailable(Locale.SIMPLIFIED_CHINESE)
                if (languageAvailable){
                    setLanguage(Locale.SIMPLIFIED_CHINESE)
                }else{
                    setLanguage(Locale.ENGLISH)
                }
            }
            10 -> {
                val languageAvailable = isLanguageAvailable(Locale.TRADITIONAL_CHINESE)
                if (languageAvailable){
                    setLanguage(Locale.TRADITIONAL_CHINESE)
                }else{
                    setLanguage(Locale.ENGLISH)
                }
            }
            11 -> {
                val languageAvailable = isLanguageAvailable(Locale("pt",""))
                if (languageAvailable){
                    setLanguage(Locale("pt",""))
                }else{
                    setLanguage(Locale.ENGLISH)
                }
            }
        }
    }

    /**
     * Applies the same locale choices and fallback as the index overload, with "en_us" standing
     * for 0 and "pt_us" for 11. Matching is exact and case-sensitive, so "EN_US" or an unknown
     * code changes nothing.
     */
    fun setUpTTsLanguage(languageCode: String){
        when (languageCode){
            "en_us" -> {
                //English
                setLanguage(Locale.ENGLISH)
            }
            "ko_us" -> {
                val languageAvailable = isLanguageAvailable(Locale.KOREAN)
                if (languageAvailable){
                    setLanguage(Locale.KOREAN)
                }else{
                    setLanguage(Locale.ENGLISH)
                }
            }
            "ja_us" -> {
                val languageAvailable = isLanguageAvailable(Locale.JAPANESE)
                if (languageAvailable){
                    setLanguage(Locale.JAPANESE)
                }else{
                    setLanguage(Locale.ENGLISH)
                }
            }
            "de_us" -> {
                val languageAvailable = isLanguageAvailable(Locale.GERMAN)
                if (languageAvailable){
                    setLanguage(Locale.GERMAN)
                }else{
                    setLanguage(Locale.ENGLISH)
                }
            }
            "sv_us" -> {
                val languageAvailable = isLanguageAvailable(Locale("sv",""))
                if (languageAvailable){
                    setLanguage(Locale("sv",""))
                }else{
                    setLanguage(Locale.ENGLISH)
                }
            }
            "fr_us" -> {
                val languageAvailable = isLanguageAvailable(Locale.FRENCH)
                if (languageAvailable){
                    setLanguage(Locale.FRENCH)
                }else{
                    setLanguage(Locale.ENGLISH)
                }
            }
            "fr_ca" -> {
                val languageAvailable = isLanguageAvailable(Locale.CANADA_FRENCH)
                if (languageAvailable){
                    setLanguage(Locale.CANADA_FRENCH)
                }else{
                    setLanguage(Locale.ENGLISH)
                }
            }
            "es_es" -> {
                // The "es_es" code still selects language-only Spanish, with no Spain country
                // part.
                val languageAvailable = isLanguageAvailable(Locale("es",""))
                if (languageAvailable){
                    setLanguage(Locale("es",""))
                }else{
                    setLanguage(Locale.ENGLISH)
                }
            }
            "it_us" -> {
                val languageAvailable = isLanguageAvailable(Locale.ITALIAN)
                if (languageAvailable){
                    setLanguage(Locale.ITALIAN)
                }else{
                    setLanguage(Locale.ENGLISH)
                }
            }
            "zh_hans_us" -> {
                // SIMPLIFIED_CHINESE is the zh_CN locale, so a voice that offers any Chinese is
                // enough to pass the availability check.
                val languageAvailable = isLanguageAvailable(Locale.SIMPLIFIED_CHINESE)
                if (languageAvailable){
                    setLanguage(Locale.SIMPLIFIED_CHINESE)
                }else{
                    setLanguage(Locale.ENGLISH)
                }
            }
            "zh_hant_hk" -> {
                // TRADITIONAL_CHINESE is the zh_TW locale, so the "zh_hant_hk" code requests the
                // Taiwan locale and not a Hong Kong one.
                val languageAvailable = isLanguageAvailable(Locale.TRADITIONAL_CHINESE)
                if (languageAvailable){
                    setLanguage(Locale.TRADITIONAL_CHINESE)
                }else{
                    setLanguage(Locale.ENGLISH)
                }
            }
            "pt_us" -> {
                val languageAvailable = isLanguageAvailable(Locale("pt",""))
                if (languageAvailable){
                    setLanguage(Locale("pt",""))
                }else{
                    setLanguage(Locale.ENGLISH)
                }
            }
        }
    }
}
