/*
 * Decodes an image behind a content Uri into a Bitmap that is upright, sampled so neither side
 * exceeds 4096, and sized in multiples of four. loadBitmap first asks the MediaStore for the file
 * path and stored orientation, and falls back to the EXIF orientation tag; both readers fill the
 * shared rotation, path and matrix fields. It then reads only the bounds and picks a power-of-two
 * sample size. It decodes, retrying with a doubled sample size after each OutOfMemoryError, and
 * applies the matrix last unless it is the identity.
 */
package com.draralix.CameraApp;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidObjectException;

public class BitmapLoader 
{
	String path;
	int rotation;
	int height;
	int width;
	/**
	 * Flip and rotation to apply after decoding; it starts as the identity, which means no
	 * transform.
	 */
	Matrix matrix = new Matrix();
	Uri uri;
	ContentResolver cr;
	public BitmapLoader(Uri uri,ContentResolver cr)
	{
		this.uri = uri;
		this.cr = cr;
	}
	//returns false if failed
	private boolean readExifOrientation() throws IOException
	{
		rotation =0;
		
		path = uri.getPath();
		if (path == null) return false;
		
		ExifInterface exif=null;
        // From API N, ExifInterface can read a stream, which works for content Uris; older
        // versions need the file path, and an unreadable file there counts as success with no
        // orientation applied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            try (InputStream inStream = cr.openInputStream(uri)) {
                exif = new ExifInterface(inStream);
            }
        }
        else
        {
            try {
                exif = new ExifInterface(path);
            } catch (IOException e) {
                return true;
            }
        }

        // A missing tag reads as NORMAL, which reaches the default case and leaves the matrix
        // unchanged.
        int orientation=exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

        switch(orientation) 
        {
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setScale(1, -1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotation=90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotation=180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotation=-90;
                break;
            // Because the rotation is pre-concatenated below, points are rotated first and then
            // mirrored horizontally.
            case ExifInterface.ORIENTATION_TRANSPOSE:
                rotation=90;
                matrix.postScale(-1,1);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                rotation=-90;
                matrix.postScale(-1,1);
                break;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            default:
                break;
        }

        matrix.preRotate(rotation);

        return true;

	}

    private boolean readMediaStoreOrientation()
    {
        Cursor cursor;
        String[] columns = {MediaStore.Images.ImageColumns.DATA,
                            MediaStore.Images.ImageColumns.ORIENTATION};

        cursor = cr.query(uri,columns, null, null, null);

        if (cursor == null) return false;
        try {
            // The result of moveToFirst is ignored; on an empty cursor getString throws, and the
            // catch turns that into false.
            cursor.moveToFirst();
            path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
            if (path ==null) return false;
            int ori_col =
                    cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION);
            // getColumnIndex returns -1 when the provider lacks the column, which leaves the
            // matrix as the identity.
            if (ori_col != -1) {
                rotation = cursor.getInt(ori_col);
                matrix.setRotate(rotation);
            }
            return true;
        }
        catch(Exception e)
        {
            return  false;
        }
        finally {
            cursor.close();
        }


    }

	public Bitmap loadBitmap() throws IOException
	{
	    //try seek orientation
        boolean read=false;
        try {
            read =readMediaStoreOrientation();
        }
        catch(Exception e)
        {
            AnalyticsLogger.recordException(e);
        }
        try {
            if(!read)
                read = readExifOrientation();
        }
        catch(Exception e)
        {
            AnalyticsLogger.recordException(e);
        }

        if (!read){
            throw new FileNotFoundException();
        }

        InputStream inputStream = cr.openInputStream(uri);

        BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds set, only the header is read, filling outWidth and outHeight
		// without allocating pixels; the stream is then closed and reopened for the real decode.
		options.inJustDecodeBounds=true;

		BitmapFactory.decodeStream(inputStream, null, options);
        inputStream.close();

        if(!(options.outHeight>0 && options.outWidth>0))
            throw new InvalidObjectException(null);

		height=options.outHeight;
		width=options.outWidth;

        RectF loc = new RectF(0,0,width,height);

        // mapRect gives the bounding box after the transform, so a 90-degree turn swaps the sides:
        // 3000x4000 becomes 4000 wide and 3000 high.
        matrix.mapRect(loc);

		int w, h, inSampleSize=1;


        w = (int) loc.width();
        h = (int) loc.height();

		// Example: 10000x6000 gives 5000x3000 at sample 2, then 2500x1500 at sample 4, which fits.
		while(w>4096 ||
              h>4096)
		{		
			w/=2;
			h/=2;
			inSampleSize*=2;
		}

        if(w==0 ||  h==0) throw new InvalidObjectException(null);

		options = new BitmapFactory.Options();
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds=false;

		// Retry with a larger sample size on out-of-memory
		boolean success =false;
        Bitmap image = null;

		for(;!success;)
		{
			try {
				try (InputStream in = cr.openInputStream(uri)) {
					image = BitmapFactory.decodeStream(in, null, options);
				}

				// Rounds each side down to a multiple of four, e.g. 2501 becomes 2500; the image
				// is rescaled only when that changes a side.
				int width = image.getWidth()/4*4;
				int height = image.getHeight()/4*4;
				
				if (image.getWidth()!=width || image.getHeight()!=height){
					image = Bitmap.createScaledBitmap(image, width, height, false);
				}
				
				success=true;
			}
			catch  (OutOfMemoryError e) {
				options.inSampleSize*=2;
		    	AnalyticsLogger.recordException(new Exception("My OutOfMemoryError "+options.inSampleSize));
			}
		}	

		boolean needsTransform = !matrix.isIdentity();

		// After the decode, options holds the decoded size, so dividing and then multiplying by
		// four yields the same rounded sides as the scaled image, e.g. 2501 becomes 625 and then
		// 2500.
		if (needsTransform)
			image = Bitmap.createBitmap(image, 0, 0, (options.outWidth /= 4)*4, (options.outHeight /= 4)*4, matrix, false);
		
		return image;
	}
}
