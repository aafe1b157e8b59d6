package com.dravivel.vorsatz.proof

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.util.Log
import androidx.security.crypto.EncryptedFile
import androidx.security.crypto.MasterKeys
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * BeweisSpeicher: verschlüsselt gespeicherte Fotos als Beweis-Anhang.
 *
 * ## Speicherung
 *  - Dateien liegen im App-eigenen Ordner `beweise`.
 *  - Verschlüsselt mit AES-256-GCM; der Hauptschlüssel liegt im Android Keystore.
 *
 * ## Verkleinerung
 * Langkante auf ≤ 1280 px skaliert; JPEG-Qualität 85; übergebene Drehung eingerechnet.
 */
class BeweisSpeicher(private val context: Context) {

    companion object {
        private const val TAG = "VorsatzBeweis"
        // Verkleinerung auf dieses Maß (Langkante ≤ 1280 px)
        private const val ZIEL_KANTE = 1280
    }

    private val schluessel by lazy {
        MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)
    }

    /**
     * The getter runs on every access, so a deleted folder is recreated.
     */
    private val ordner: File get() = File(context.filesDir, "beweise").also { if (!it.exists()) it.mkdirs() }
    private fun datei(name: String): File = File(ordner, name)

    private fun verschluesselt(f: File): EncryptedFile =
        EncryptedFile.Builder(
            f, context, schluessel,
            EncryptedFile.FileEncryptionScheme.AES256_GCM_HKDF_4KB,
        ).build()

    /**
     * Verkleinert [jpeg] und speichert verschlüsselt. Liefert den Dateinamen. [drehung] ist die
     * Drehung in Grad, mit der das Bild gespeichert wird.
     */
    suspend fun sichere(jpeg: ByteArray, drehung: Int = 0): String = withContext(Dispatchers.IO) {
        val klein = verkleinere(jpeg, drehung)
        val name = "beweis_${System.currentTimeMillis()}_${java.util.UUID.randomUUID()}.enc"
        val f = datei(name)
        // EncryptedFile refuses to open an output file that already exists, so any file with this
        // name is removed first.
        if (f.exists()) f.delete()
        verschluesselt(f).openFileOutput().use { it.write(klein) }
        name
    }

    /** Liest die entschlüsselten JPEG-Bytes, oder null (fehlend / nicht entschlüsselbar). */
    suspend fun lies(name: String): ByteArray? = withContext(Dispatchers.IO) {
        val f = datei(name)
        if (!f.exists()) return@withContext null
        try { verschluesselt(f).openFileInput().use { it.readBytes() } }
        catch (e: Exception) { Log.w(TAG, "Beweis nicht lesbar: ${e.message}"); null }
    }

    /**
     * Löscht einen Beweis-Anhang.
     * Rückgabe: true wenn die Datei existierte und gelöscht wurde.
     */
    suspend fun loesche(name: String): Boolean = withContext(Dispatchers.IO) {
        val f = datei(name)
        if (f.exists()) f.delete() else false
    }

    /**
     * Löscht Beweis-Dateien, die älter als [tage] Tage sind. Dateien in [ausnahmen]
     * (Dateinamen) werden nie gelöscht.
     */
    suspend fun raeumeAuf(tage: Int = 60, ausnahmen: Set<String> = emptySet()) = withContext(Dispatchers.IO) {
        // Multiplying by a Long keeps this from overflowing Int; 60 days gives 5,184,000,000 ms.
        val grenze = System.currentTimeMillis() - tage * 86_400_000L
        ordner.listFiles()?.forEach {
            // The exceptions match bare file names, not paths.
            if (it.name in ausnahmen) return@forEach   // behaltener Anhang
            if (it.lastModified() < grenze) it.delete()
        }
    }

    /** Skaliert das JPEG auf Langkante ≤ [ZIEL_KANTE], dreht passend und recompressiert (Q=85). */
    private fun verkleinere(jpeg: ByteArray, drehung: Int): ByteArray {
        return try {
            // Bytes that BitmapFactory cannot decode are stored unchanged.
            val original = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size) ?: return jpeg
            // Only the long edge counts, so 4000×3000 gives 1280/4000 = 0.32, which yields
            // 1280×960. Smaller images keep scale 1.
            val skala = if (original.width.coerceAtLeast(original.height) > ZIEL_KANTE)
                ZIEL_KANTE.toFloat() / original.width.coerceAtLeast(original.height) else 1f
            val m = Matrix().apply {
                if (skala < 1f) postScale(skala, skala)
                // Rotation follows scaling, and a 90° turn swaps width and height without changing
                // the long edge.
                if (drehung != 0) postRotate(drehung.toFloat())
            }
            val ergebnis = if (skala < 1f || drehung != 0) {
                Bitmap.createBitmap(original, 0, 0, original.width, original.height, m, true)
            } else original
            ByteArrayOutputStream().use { out ->
                ergebnis.compress(Bitmap.CompressFormat.JPEG, 85, out)
                // Recycling waits until compress has finished. When nothing was scaled or rotated,
                // ergebnis is the original, so it is recycled only once.
                if (ergebnis !== original) ergebnis.recycle()
                original.recycle()
                out.toByteArray()
            }
        } catch (e: OutOfMemoryError) {
            // Zu großes Bild: Original unverkleinert speichern
            Log.w(TAG, "Foto zu groß zum Verkleinern")
            // The fallback also skips the rotation.
            jpeg
        } catch (e: IOException) {
            jpeg   // unverkleinert sichern
        }
    }
}
