package com.google.android.filament.utils

import com.google.android.filament.Engine
import com.google.android.filament.IndirectLight
import com.google.android.filament.Skybox
import com.google.android.filament.Texture

import java.nio.Buffer

/**
 * KtxLoader is capable of loading KTX files and converting them into Filament resources.
 */
object KtxLoader {
    /**
     * Loader configuration.
     */
    class Options {
        /**
         * Indicates whether the texture should be loaded as sRGB data.
         */
        var srgb = false
    }

    /**
     * Creates a [Texture] using the specified KTX data.
     *
     * @param engine Filament [Engine] into which the texture will be loaded.
     * @param buffer A [Buffer] holding the contents of a KTX file.
     * @param options Loader configuration.
     */
    fun createTexture(
        engine: Engine,
        buffer: Buffer,
        options: Options = Options(),
    ): Texture {
        // The size passed is remaining(), the bytes from the buffer's position to its limit, so
        // position the buffer at the start of the KTX data before calling.
        val nativeTexture = nCreateTexture(engine.nativeObject, buffer, buffer.remaining(), options.srgb)
        // The returned native handle is wrapped in a Texture tied to the same engine that created
        // it.
        return Texture(engine, nativeTexture)
    }

    /**
     * Creates an [IndirectLight] using the specified KTX data.
     *
     * @param engine Filament [Engine] into which the resulting IBL will be loaded.
     * @param buffer A [Buffer] holding the contents of a KTX file.
     * @param options Loader configuration.
     */
    fun createIndirectLight(
        engine: Engine,
        buffer: Buffer,
        options: Options = Options(),
    ): IndirectLight {
        // Same buffer rule as createTexture; the srgb option is passed through here as well.
        val nativeIndirectLight = nCreateIndirectLight(engine.nativeObject, buffer, buffer.remaining(), options.srgb)
        return IndirectLight(engine, nativeIndirectLight)
    }

    /**
     * Creates a [Skybox] using the specified KTX data.
     *
     * @param engine Filament [Engine] into which the skybox will be loaded.
     * @param buffer A [Buffer] holding the contents of a KTX file.
     * @param options Loader configuration.
     */
    fun createSkybox(
        engine: Engine,
        buffer: Buffer,
        options: Options = Options(),
    ): Skybox {
        // Same buffer rule as createTexture; the srgb option is passed through here as well.
        val nativeSkybox = nCreateSkybox(engine.nativeObject, buffer, buffer.remaining(), options.srgb)
        return Skybox(engine, nativeSkybox)
    }

    /**
     * Each native call takes the engine handle and the buffer with its length, and returns a
     * native handle for the new object.
     */
    private external fun nCreateTexture(engine: Long, buffer: Buffer, remaining: Int, srgb: Boolean): Long
    private external fun nCreateIndirectLight(engine: Long, buffer: Buffer, remaining: Int, srgb: Boolean): Long
    private external fun nCreateSkybox(engine: Long, buffer: Buffer, remaining: Int, srgb: Boolean): Long
}
