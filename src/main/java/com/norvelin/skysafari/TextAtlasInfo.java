/*
 * Builds an OpenGL ES texture atlas holding a string drawn as white glyphs, along with each
 * character's rectangle inside it. createTextAtlasInfo measures the text with an Android Paint,
 * splits it into rows, and records per-character positions in the returned object. It then pads
 * the size up to powers of two, draws the rows onto a Bitmap and uploads that Bitmap to a newly
 * generated texture. It must run on a thread with a current GL context, and the new texture is
 * still bound when it returns.
 */
package com.norvelin.skysafari;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.opengl.GLES10;
import android.opengl.GLUtils;
import android.util.Log;

public class TextAtlasInfo {
    /**
     * width and height give the unpadded extent of the laid-out rows. textureWidth and
     * textureHeight are the same sizes rounded up to powers of two, so the text fills only the
     * top-left corner of the texture.
     */
    int width;				    /* width of text in pixels */
    int height;					/* height of text in pixels */
    float fontAscent;            /* Ascent of font, in pixels above baseline */
    float fontDescent;           /* Descent of font, in pixels below baseline*/

    /**
     * Each per-character array has one entry per char of the source text, indexed by position in
     * the string. Characters beyond the laid-out capacity keep x, y and height at 0.
     */
    float[] charXs;              /* upper left x position of each char in texture */
    float[] charYs;              /* upper left y position of each char in texture */
    float[] charWidths;          /* width in pixels of each char in text */
    float[] charHeights;         /* height in pixels of each char in text */

    int textureID;               /* identifier of texture for this bitmap */
    int textureWidth;            /* width of texture in pixels */
    int textureHeight;           /* height of texture in pixels */

    private static String TAG = "TextAtlasInfo";
    /**
     * text must not be null, since its length is read directly. single_line switches the grid from
     * 16 rows of 16 characters to one row of up to 256, so either way at most 256 characters are
     * laid out and drawn.
     */
    public static TextAtlasInfo createTextAtlasInfo(String text, String font_name, float size, boolean single_line) {
        int maxRows=16;
        int maxCharsPerRow=16;
        int rows = 0;
        System.gc();
        if (single_line){
            maxRows=1;
            maxCharsPerRow=256;
        }
        int row = 0;

        int index = 0;
        int textLength = text.length();
        String[] rowStrings = new String[maxRows];
        TextAtlasInfo textAtlasInfo = new TextAtlasInfo();

        int textureId[] = new int[1];
        // The texture is generated and bound first because texImage2D at the end uploads into
        // whichever texture is bound to GL_TEXTURE_2D.
        GLES10.glGenTextures(1, textureId, 0);
        GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, textureId[0]);
        textAtlasInfo.textureID = textureId[0];
        GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D,GLES10.GL_TEXTURE_MIN_FILTER,GLES10.GL_LINEAR);

        // configure fonts
        Paint paint = new Paint();
        paint.setTextSize(size);
        Typeface typeface;
        // Only whether "Bold" appears in font_name matters; any font family named in it is
        // ignored.
        if (font_name.contains("Bold")){
            typeface = Typeface.DEFAULT_BOLD;
        }
        else{
            typeface = Typeface.DEFAULT;
        }
        paint.setTypeface(typeface);
        paint.setAntiAlias(true);
        paint.setARGB(0xff, 0xff, 0xff, 0xff);
        paint.setStyle(Paint.Style.FILL);
        // Android reports ascent as negative (above the baseline) and descent as positive, so
        // descent minus ascent is the full glyph height.
        Paint.FontMetrics metrics = paint.getFontMetrics();
        textAtlasInfo.fontAscent  = metrics.ascent;
        textAtlasInfo.fontDescent = metrics.descent;


        float[] char_x = new float[textLength];
        float[] char_y = new float[textLength];
        float[] char_w = new float[textLength];
        float[] char_h = new float[textLength];


        // getTextWidths fills char_w with each character's advance, and the layout below sums
        // these values to place characters side by side.
        paint.getTextWidths(text, char_w);


        textAtlasInfo.charXs = char_x;
        textAtlasInfo.charYs = char_y;
        textAtlasInfo.charWidths = char_w;
        textAtlasInfo.charHeights = char_h;

        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);

        // Multi-line mode uses the tight bounding-box height of the whole string. Single-line mode
        // uses the full line height instead, e.g. leading 2, descent 5 and ascent -18 give 2 + 5 +
        // 18 = 25 px.
        float charheight = rect.height();
        if (single_line){
            charheight = metrics.leading+metrics.descent-metrics.ascent;
        }

        int texture_width = 0;
        int texture_height = 0;
        /*
         * Break text into rows.
         */
        while ((row < maxRows) && (index < textLength)) {
            float adv_x = 0;
            int end;
            end = Math.min(index + maxCharsPerRow, textLength);

            float row_width  = 0;
            rowStrings[row] = text.substring(index, end);
            rows++;
            for (int i = 0; i < rowStrings[row].length(); i++) {
                row_width += char_w[(row * maxCharsPerRow) + i];
            }
            for (; index < end; index++) {
                char_x[index] = adv_x;
                // y is the running height before this row is added, so rows stack downward: with a
                // charheight of 20, the characters in row 2 get y = 40.
                char_y[index] = texture_height;
                char_h[index] = charheight;
                adv_x += char_w[index];
            }

            // Sizes are truncated to int, so a row measuring 100.7 px counts as 100, and a
            // charheight of 20.6 adds 20 per row.
            texture_width  = Math.max(texture_width, (int) row_width);
            texture_height += (int) charheight;
            row++;
        }

        textAtlasInfo.width  = texture_width;
        textAtlasInfo.height = texture_height;

        /*
         * Pad texture to power-of-two dimensions
         */
        int potWidth = 1;
        // Doubling from 1 gives the smallest power of two not below the size, so a width of 100
        // becomes 128. An empty string (size 0) yields a 1 by 1 texture.
        while (potWidth < texture_width)
            potWidth *= 2;

        int potHeight = 1;
        while (potHeight < texture_height)
            potHeight *= 2;

        textAtlasInfo.textureWidth  = potWidth;
        textAtlasInfo.textureHeight = potHeight;

        /*
         * Render each row into texture
         */
        Bitmap bitmap = Bitmap.createBitmap(potWidth, potHeight, Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            Log.i(TAG, "createTextAtlasInfo: bitmap creation failed\n");
        }
        // Clearing to 0 makes every pixel outside the glyphs fully transparent, including the
        // padding.
        bitmap.eraseColor(0x00000000);
        Canvas canvas = new Canvas(bitmap);

        for (int i = 0; i < rows; i++) {
            float pen_x = 0;
            // pen_y is the bottom edge of row i, and the baseline is drawn fontDescent above it to
            // leave room for descenders. With a charheight of 20 and a descent of 5, row 0's
            // baseline is at 15 and row 1's at 35.
            float pen_y = (i + 1) * charheight;
            // pen_x advances by the same char_w values used for charXs, so each glyph is drawn
            // exactly where its recorded x says.
            for (int j = 0; j < rowStrings[i].length(); j++,pen_x+=char_w[i * maxCharsPerRow + j]) {
                String chars = rowStrings[i].substring(j, j+1);
                // In single-line mode the whole row is drawn in one call from x 0, and the loop
                // exits after the first character.
                if (single_line){
                    canvas.drawText(rowStrings[i], pen_x, pen_y - textAtlasInfo.fontDescent, paint);
                    break;
                }else if (chars.startsWith("j")){
                    // shift 'j' one pixel to the right
                    canvas.drawText(chars, pen_x+1, pen_y - textAtlasInfo.fontDescent, paint);
                } else {
                    canvas.drawText(chars, pen_x, pen_y - textAtlasInfo.fontDescent, paint);
                }
            }
        }
        // The Bitmap is uploaded into the texture bound at the start. GL keeps its own copy of the
        // pixels, so the Bitmap can be recycled right after.
        GLUtils.texImage2D(GLES10.GL_TEXTURE_2D, 0, bitmap, 0);


        bitmap.recycle();

        // A GL error is only logged; the object is returned either way, holding the generated
        // texture id.
        int err   = GLES10.glGetError();

        if (err != GLES10.GL_NO_ERROR){
            Log.i(TAG, String.format("OpenGL error %d creating textAtlas",err));
        }

        return textAtlasInfo;
    }
}
