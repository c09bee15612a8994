/*
 * Shrinks photos to roughly 1100x900 pixels and re-encodes them as JPEG at quality 90.
 * compressBitmap decodes a downsampled bitmap through updateDecodeBounds, reads the EXIF
 * orientation, rotates the pixels if needed, and writes a new file of the same name into the cache
 * directory. compressCurrentBitmapFile overwrites the source file in place and does not rotate.
 */
package com.zero.pictionary.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.util.Log
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlin.math.min

object ImageCompressor {

    /**
     * The output takes the source's file name, so compressing two sources with the same name
     * overwrites the earlier result.
     */
    fun compressBitmap(context: Context, originalImageFile: File): File {
        val bitmap = updateDecodeBounds(originalImageFile)

        val originalFileName = originalImageFile.name
        val compressedImageFile = getPicturesFile(context, originalFileName)
        val fileOutputStream = FileOutputStream(compressedImageFile)
        val imageRotation = getImageRotation(originalImageFile)
        // Rotating turns the EXIF orientation into real pixel order, because the JPEG written from
        // the bitmap does not carry the source's EXIF tags.
        val bitmapRotated = if (imageRotation != 0) {
            getBitmapRotatedByDegree(bitmap, imageRotation)
        } else bitmap

        bitmapRotated.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream)
        fileOutputStream.flush()
        fileOutputStream.close()
        bitmapRotated.recycle()
        return compressedImageFile
    }

    private fun getPicturesFile(context: Context, fileName: String, subDir: String = ""): File {
        // With the default empty subDir, the path is the cache directory with a trailing slash, so
        // the file sits directly in the cache directory.
        return File(context.cacheDir.absolutePath + "/" + subDir, fileName)
    }

    /**
     * Returns 0 when the EXIF data cannot be read; otherwise it maps the orientation tag to
     * degrees.
     */
    private fun getImageRotation(imageFile: File): Int {
        var exif: ExifInterface? = null
        var exifRotation: Int? = null
        var rotation = 0
        try {
            exif = ExifInterface(imageFile.path)
            exifRotation =
                exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
        } catch (e: IOException) {
            e.printStackTrace()
        }
        Log.d("TAG", "getImageRotation: $exif")
        if (exif != null)
            rotation = exifToDegrees(exifRotation!!)

        return rotation
    }

    private fun getBitmapRotatedByDegree(bitmap: Bitmap, rotationDegree: Int): Bitmap {
        val matrix = Matrix()
        matrix.preRotate(rotationDegree.toFloat())
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    fun compressCurrentBitmapFile(originalImageFile: File) {
        val bitmap = updateDecodeBounds(originalImageFile)

        // Opening this stream truncates the source file, so it must come after decoding has
        // finished.
        val fileOutputStream = FileOutputStream(originalImageFile)

        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream)
        fileOutputStream.flush()
        fileOutputStream.close()
        bitmap.recycle()
    }

    /**
     * The first pass with inJustDecodeBounds reads only the dimensions, and the second decodes the
     * pixels with the computed sample size.
     */
    private fun updateDecodeBounds(imageFile: File): Bitmap {
        val options: BitmapFactory.Options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(imageFile.absolutePath, options)

        // For a 4000x3000 landscape photo, 4000/1100 and 3000/900 both give 3, so the sample size
        // is 3, which the decoder rounds down to 2. Images smaller than the target give 0, which
        // is treated as 1.
        val heightRatio = if (options.outWidth > options.outHeight) {
            900
        } else {
            1100
        }

        val widthRatio = if (options.outWidth > options.outHeight) {
            1100
        } else {
            900
        }

        // Downsample so the decoded image is close to 1100x900 (or 900x1100 for portrait)
        options.inSampleSize = min(
            options.outWidth / widthRatio,
            options.outHeight / heightRatio
        )
        options.inJustDecodeBounds = false
        return BitmapFactory.decodeFile(imageFile.absolutePath, options)
    }

    /**
     * Any value other than the three plain rotations, including mirrored orientations, maps to 0.
     */
    private fun exifToDegrees(rotation: Int): Int {
        return if (rotation == ExifInterface.ORIENTATION_ROTATE_90) 90 else if (rotation == ExifInterface.ORIENTATION_ROTATE_180) 180 else if (rotation == ExifInterface.ORIENTATION_ROTATE_270) 270 else 0
    }
}
