/*
 * Loads bitmaps from files, content URIs or byte arrays, shrinks them to fit a maximum size, and
 * converts between Bitmap and JPEG bytes. The file loaders decode twice: first with
 * inJustDecodeBounds to read the size, then with an inSampleSize derived from the requested
 * bounds. Some loaders then stretch the result with a Matrix, turn it by the EXIF angle from
 * GetImageRotateAngle and recompress it through CompressImage. Bounds that are zero, negative or
 * larger than the screen are replaced by the screen size from RunConfig. Several methods recycle
 * the bitmap they are given or replace, so the caller must not touch that bitmap afterwards.
 */
package com.quavivia.android.http.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import com.quavivia.android.http.config.RunConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil
{
	/**
	 * 将图片裁剪成正方形，裁剪宽跟高最小的那个数作为正方形边长
	 * 
	 * @param imagePath 图片路径
	 * @param qualtiy 压缩质量
	 * @param dstWidth 最大宽度
	 * @param dstHeight 最大高度
	 * @return
	 */
	public static Bitmap CropBitmap(String imagePath, int qualtiy, int dstWidth, int dstHeight)
	{
		// Decodes in ARGB_8888 rather than the RGB_565 of the other overload, then keeps a centred
		// square whose side is the shorter edge: a 1080x810 result has gap (1080-810)/2 = 135 and
		// keeps columns 135 to 944.
		Bitmap bitmap = ImageUtil.CompressImageSameRadioScale(imagePath, qualtiy, dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
		if (bitmap == null)
		{
			return null;
		}
		int w = bitmap.getWidth(); // 得到图片的宽，高
		int h = bitmap.getHeight();
		if (w != h)
		{
			Bitmap bitmap2 = null;
			if (h > w)
			{
				//竖图
				int gap = (h - w) / 2;
				bitmap2 = Bitmap.createBitmap(bitmap, 0, gap, w, w);
			}
			else
			{
				//横图
				int gap = (w - h) / 2;
				bitmap2 = Bitmap.createBitmap(bitmap, gap, 0, h, h);
			}
			
			//内存回收
			if (bitmap != null && !bitmap.isRecycled())
			{
				// The uncropped source is released once the square copy exists; a source that is
				// already square is returned unchanged instead.
				bitmap.recycle();
				System.gc();
			}
			
			return bitmap2;
		}
		else
		{
			return bitmap;
		}
	}

	/**
	 * 压缩并保存图片
	 * 
	 * @param image_path 图片路径
	 * @param dst_path 保存路径，建议和原图保存在同一个路径下
	 * @param quality 压缩质量
	 * @param max_width 最大宽度
	 * @param max_height 最大高度
	 * @return 成功时返回原图路径，如果失败，返回null
	 */
	public static String CompressImageAndSave(String image_path, String dst_path, int quality, int max_width,
			int max_height)
	{
		String result = null;

		if (image_path == null)
		{
			return null;
		}

		File src_image = new File(image_path);
		if (!src_image.exists())
		{
			// 原图不存在
			return null;
		}

		Bitmap image = null;
		FileOutputStream out = null;
		try
		{
			// quality is applied here as an in-memory JPEG round trip; the file itself is always
			// written at a fixed quality of 90 below.
			image = ImageUtil.CompressImageSameRadioScale(src_image.getAbsolutePath(), quality, max_width, max_height);
			if (image == null)
			{
				return null;
			}
			File dst_image = new File(dst_path);
			out = new FileOutputStream(dst_image);
			image.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
			// On success the source path is returned, not dst_path.
			result = image_path;
		}
		catch (FileNotFoundException e)
		{
			result = null;
			e.printStackTrace();
		}
		catch (IOException e)
		{
			result = null;
			e.printStackTrace();
		}
		finally
		{
			if (out != null)
			{
				try
				{
					out.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			// The scaled bitmap is only needed for writing, so it is recycled before returning.
			if (image != null && !image.isRecycled())
			{
				// 回收图片
				image.recycle();
			}
		}

		return result;
	}

	/**
	 * 从Uri生成Bitmap格式图片
	 * 
	 * @param context
	 * @param uri
	 * @return
	 */
	public static Bitmap GetBitmapFromUri(Context context, Uri uri)
	{
		Bitmap result = null;
		try
		{
			// Any failure, including an unreadable URI, is printed and yields null.
			result = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 将Bitmap图片转换为Byte数组
	 * 
	 * @param bitmap 图片
	 * @param quantity 压缩比
	 * @return
	 */
	public static byte[] GetBytesFromBitmap(Bitmap bitmap, int quantity)
	{
		byte[] result = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// quantity is the JPEG quality, 0 to 100, passed straight to compress.
		bitmap.compress(Bitmap.CompressFormat.JPEG, quantity, baos);
		result = baos.toByteArray();
		try
		{
			baos.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	

	/**
	 * 将Byte数组转换为Bitmap图片
	 * 
	 * @param bs 图片Byte流
	 * @return Bitmap图片
	 */
	public static Bitmap GetBitmapFromBytes(byte[] bs)
	{
		Bitmap result = null;
		if (bs != null)
		{
			// decodeByteArray returns null for bytes it cannot decode, so a null result covers
			// both a null array and bad data.
			result = BitmapFactory.decodeByteArray(bs, 0, bs.length);
		}
		return result;
	}
	
	/**
	 * 压缩图片
	 * @param image
	 * @param quality
	 * @return
	 */
	public static Bitmap CompressImage(Bitmap image, int quality)
	{
		return CompressImage(image, quality, Bitmap.CompressFormat.JPEG);
	}

	/**
	 * 压缩Bitmap对象，注意！原始的image对象会被回收
	 * 
	 * @param image
	 * @param quality
	 * @return
	 */
	public static Bitmap CompressImage(Bitmap image, int quality, Bitmap.CompressFormat compressFormat)
	{
		// A null or already recycled image is returned as is; otherwise the result is a new bitmap
		// decoded from the compressed bytes and the input is recycled, so the caller must switch
		// to the returned object.
		Bitmap result = image;
		if (image != null && !image.isRecycled())
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			image.compress(compressFormat, quality, baos);
			ByteArrayInputStream in = new ByteArrayInputStream(baos.toByteArray());
			result = BitmapFactory.decodeStream(in, null, null);
			try
			{
				in.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}

			try
			{
				baos.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}

			if (image != null && !image.isRecycled())
			{
				// 销毁图片对象
				image.recycle();
			}
		}

		return result;
	}

	

	/**
	 * 从文件读取图片对象，并根据某种品质确定压缩图片
	 * 
	 * @param path 文件路径
	 * @param quality 品质，0-100
	 * @return
	 */
	public static Bitmap CompressImage(String path, int quality)
	{
		// Zero bounds make the four-argument CompressImage fall back to the screen size, or to the
		// source size when that is zero too.
		return CompressImage(path, quality, 0, 0);
	}
	
	/**
	 * 按给定宽高采样加载图片
	 * @param path 路径
	 * @param max_width 宽度
	 * @param max_height 高度
	 * @return
	 */
	public static Bitmap CompressImageNew(String path, int max_width, int max_height)
	{
		// Samples only: there is no EXIF rotation, no exact resize and no recompression.
		return getSmallBitmap(path, max_width, max_height);
	}
	
	public static Bitmap CompressImage(String path, int max_width, int max_height)
	{
		// quality 0 skips the JPEG round trip at the end of the four-argument CompressImage.
		return CompressImage(path, 0, max_width, max_height);
	}

	/**
	 * 从文件中获得图片对象
	 * 
	 * @param path 文件路径
	 * @param quality 质量
	 * @return
	 */
	public static Bitmap GetBitmapFromFile(String path, int quality)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		// Full-size decode in RGB_565, two bytes per pixel, with no sampling applied.
		options.inPreferredConfig = Bitmap.Config.RGB_565;

		Bitmap image = BitmapFactory.decodeFile(path, options);
		if (quality > 0 && image != null)
		{
			image = ImageUtil.CompressImage(image, quality);
		}

		return image;
	}
	
	public static Bitmap CompressImageSameRadioScale(String path, int quality, int max_width, int max_height)
	{
		return CompressImageSameRadioScale(path, quality, max_width, max_height, Bitmap.Config.RGB_565);
	}

	/**
	 * 通过文件路径生成位图，尽可能加载到最小值
	 * 
	 * @param path 图片路径
	 * @param quality 质量
	 * @param max_width 到达的最大宽度
	 * @param max_height 到达的最大高度
	 * @return
	 */
	public static Bitmap CompressImageSameRadioScale(String path, int quality, int max_width, int max_height,
			Bitmap.Config inPreferredConfig)
	{
		Bitmap result = null;
		File file = new File(path);
		if (!file.exists())
		{
			// 文件不存在
			return result;
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		// 只解析图片尺寸，不生成图片对象
		options.inJustDecodeBounds = true;

		// With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and returns no
		// pixel data.
		Bitmap bm = BitmapFactory.decodeFile(path, options);

		int imgWidth = options.outWidth;
		int imgHeight = options.outHeight;

		if (imgWidth <= 0 || imgHeight <= 0)
		{
			return null;
		}

		// 初始化最大宽度和高度
		if (max_width <= 0 || max_width > RunConfig.getInstance().GetScreenWidth())
		{
			max_width = RunConfig.getInstance().GetScreenWidth();
		}
		
		if (max_height <= 0 || max_height > RunConfig.getInstance().GetScreenHeight())
		{
			max_height = RunConfig.getInstance().GetScreenHeight();
		}

		// Screen sizes from RunConfig may be 0; the source size is kept then, as CompressImage
		// does, instead of dividing by zero below.
		if (max_width <= 0 || max_height <= 0)
		{
			max_width = imgWidth;
			max_height = imgHeight;
		}

		int angle = ImageUtil.GetImageRotateAngle(path);
		// Bounds are clamped to the source, so the target does not exceed the source size.
		if (max_height > imgHeight)
		{
			max_height = imgHeight;
		}
		
		if (max_width > imgWidth)
		{
			max_width = imgWidth;
		}
		
		// 高度缩放到最大尺寸后的宽度
		int zoomWidth = (int) ((imgWidth * 1.0f / imgHeight) * max_height);
		// 宽度缩放到最大尺寸后的高度
		int zoomHeight = (int) (max_width / (imgWidth * 1.0f / imgHeight));

		// Example: a 4000x3000 image with bounds 1080x1920 gives zoomWidth 2560 and zoomHeight
		// 810; 2560 exceeds 1080, so the target becomes 1080x810, keeping the 4:3 ratio inside
		// both bounds.
		if (zoomWidth > max_width)
		{
			// 以宽度缩放才能不超过max_width
			max_height = zoomHeight;
		}
		else
		{
			// 以高度缩放才能不超过max_height
			max_width = zoomWidth;
		}

		// The bounds-only decode returns no bitmap, so this recycle normally has nothing to
		// release.
		if (bm != null && !bm.isRecycled())
		{
			bm.recycle();
		}

		// Integer ratio of source to target width, 4000/1080 = 3 in the example; BitmapFactory
		// rounds inSampleSize down to a power of two, so the decode comes out at about 2000x1500.
		int scale = imgWidth / max_width;
		options.inSampleSize = scale;
		// 真实生成图片对象
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = inPreferredConfig;

		// A file that exists but cannot be decoded ends here with null.
		bm = BitmapFactory.decodeFile(path, options);
		if (bm == null)
		{
			// 转换出错
			return result;
		}

		imgWidth = bm.getWidth();
		imgHeight = bm.getHeight();

		// The sampled size rarely equals the target, so the Matrix stretches it to exactly
		// max_width x max_height (2000x1500 to 1080x810 in the example), and the sampled copy is
		// then recycled.
		if (max_height != imgHeight || max_width != imgWidth)
		{
			// 矩阵
			Matrix matrix = new Matrix();
			// 伸缩图片
			matrix.setScale(max_width * 1.0f / imgWidth, max_height * 1.0f / imgHeight);
			result = Bitmap.createBitmap(bm, 0, 0, imgWidth, imgHeight, matrix, true);
			if (bm != null && !bm.isRecycled())
			{
				bm.recycle();
			}
		}
		else
		{
			// 不需要伸缩
			result = bm;
		}

		// 旋转图片
		if (angle > 0)
		{
			// Rotation runs after scaling, so the bounds apply to the stored orientation, and a 90
			// or 270 degree turn swaps the final width and height.
			result = RotateImage(result, angle);
		}

		if (quality > 0)
		{
			// The JPEG round trip recycles the rotated or scaled bitmap and returns a new one.
			result = CompressImage(result, quality);
		}

		return result;
	}
	
	/**
     * 根据给定的宽和高进行拉伸 
     * @param filePath
     * @param reqWidth
     * @param reqHeight
     * @return
     */
	public static Bitmap getSmallBitmap(String filePath, int reqWidth, int reqHeight) {

		final BitmapFactory.Options options = new BitmapFactory.Options();

		// 设置为true,decodeFile先不创建内存分配，返回一个数据边界
		options.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(filePath, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		// for JPEG, inSampleSize is 8, out pic: w is 1/8, h is 1/8.
		// SDK API中解释，最终返回的Bitmap是宽和高均为1/sampleSize，
		// 但如果与 inDensity 和 inTargetDensity这两个参数同时不为0，
		// 那么返回的Bitmap 是(inTargetDensity / inDensity)的平方倍

		options.inJustDecodeBounds = false;

		// The second decode reuses options with the sample size set, so only the reduced bitmap is
		// allocated.
		return BitmapFactory.decodeFile(filePath, options);
	}

	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {

		final int height = options.outHeight;
		final int width = options.outWidth;

		int inSampleSize = 1;

		// No sampling takes place when the image already fits inside both bounds.
		if (height > reqHeight || width > reqWidth) {

			final int heightRatio = Math.round((float) height
					/ (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);

			// Taking the smaller ratio samples less: 4000x3000 into 1080x1920 gives round(1.56) =
			// 2 and round(3.70) = 4, so 2, which decodes at about 2000x1500.
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}

		return inSampleSize;
	}
	
	/**
	 * 通过文件路径生成位图，尽可能加载到最小值
	 * 
	 * @param path 图片路径
	 * @param quality 质量
	 * @param max_width 到达的最大宽度
	 * @param max_height 到达的最大高度
	 * @return
	 */
	public static Bitmap CompressImage(String path, int quality, int max_width, int max_height)
	{
		Bitmap result = null;
		File file = new File(path);
		if (!file.exists())
		{
			// 文件不存在
			return result;
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		// 只解析图片尺寸，不生成图片对象
		options.inJustDecodeBounds = true;

		Bitmap bm = BitmapFactory.decodeFile(path, options);

		int imgWidth = options.outWidth;
		int imgHeight = options.outHeight;

		if (imgWidth <= 0 || imgHeight <= 0)
		{
			return null;
		}

		
		// 初始化最大宽度和高度
		if (max_width <= 0 || max_width > RunConfig.getInstance().GetScreenWidth())
		{
			max_width = RunConfig.getInstance().GetScreenWidth();
		}
		
		if (max_height <= 0 || max_height > RunConfig.getInstance().GetScreenHeight())
		{
			max_height = RunConfig.getInstance().GetScreenHeight();
		}

		// The angle is read before any decoding and applied only after scaling.
		int angle = ImageUtil.GetImageRotateAngle(path);
		
		// Aspect fitting runs only when both bounds are positive and differ from the source;
		// otherwise the source size is kept, which also covers a screen size of zero from
		// RunConfig.
		if (max_width > 0 && max_height > 0 && (max_width != imgWidth || max_height != imgHeight))
		{
			// 高度缩放到最大尺寸后的宽度
			int zoomWidth = (int) ((imgWidth * 1.0f / imgHeight) * max_height);
			// 宽度缩放到最大尺寸后的高度
			int zoomHeight = (int) (max_width / (imgWidth * 1.0f / imgHeight));

			if (zoomWidth > max_width)
			{
				// 以宽度缩放才能不超过max_width
				max_height = zoomHeight;
			}
			else
			{
				// 以高度缩放才能不超过max_height
				max_width = zoomWidth;
			}
		}
		else
		{
			max_width = imgWidth;
			max_height = imgHeight;
		}

		if (bm != null && !bm.isRecycled())
		{
			bm.recycle();
		}

		// Uses the same width-based sampling as CompressImageSameRadioScale, but with RGB_565
		// fixed instead of chosen by the caller.
		int scale = imgWidth / max_width;
		options.inSampleSize = scale;
		// 真实生成图片对象
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = Bitmap.Config.RGB_565;

		bm = BitmapFactory.decodeFile(path, options);
		if (bm == null)
		{
			// 转换出错
			return result;
		}

		imgWidth = bm.getHeight();
		imgHeight = bm.getWidth();

		if (max_height != imgWidth || max_width != imgHeight)
		{
			// 矩阵
			Matrix matrix = new Matrix();
			// 伸缩图片
			matrix.setScale(max_width * 1.0f / imgHeight, max_height * 1.0f / imgWidth);
			result = Bitmap.createBitmap(bm, 0, 0, imgHeight, imgWidth, matrix, true);
			if (bm != null && !bm.isRecycled())
			{
				bm.recycle();
			}
		}
		else
		{
			// 不需要伸缩
			result = bm;
		}

		// 旋转图片
		if (angle > 0)
		{
			result = RotateImage(result, angle);
		}

		if (quality > 0)
		{
			result = CompressImage(result, quality);
		}

		return result;
	}
	
	/**
	 * 按最大宽高采样加载图片，较CompressImage缺少了一些细节
	 * @param path 图片路径
	 * @param max_width 最大宽度
	 * @param max_height 最大高度
	 * @return
	 */
	public static Bitmap CompressNetImage(String path, int max_width, int max_height)
	{
		Bitmap result = null;
		File file = new File(path);
		if (!file.exists())
		{
			// 文件不存在
			return result;
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		// 只解析图片尺寸，不生成图片对象
		options.inJustDecodeBounds = true;

		Bitmap bm = BitmapFactory.decodeFile(path, options);

		int imgWidth = options.outWidth;
		int imgHeight = options.outHeight;

		if (imgWidth <= 0 || imgHeight <= 0)
		{
			return null;
		}

		// 初始化最大宽度和高度
		if (max_width <= 0 || max_width > RunConfig.getInstance().GetScreenWidth())
		{
			max_width = RunConfig.getInstance().GetScreenWidth();
		}
		
		if (max_height <= 0 || max_height > RunConfig.getInstance().GetScreenHeight())
		{
			max_height = RunConfig.getInstance().GetScreenHeight();
		}

		if (bm != null && !bm.isRecycled())
		{
			bm.recycle();
		}

		// Unlike the scaling loaders, this returns null when no usable bound remains instead of
		// falling back to the source size.
		if (max_height <= 0 || max_width <= 0)
		{
			// 无有效的最大尺寸
			return null;
		}
		
		// Sampling alone decides the size here, with no Matrix resize, rotation or recompression,
		// so the result only roughly fits: 4000x3000 into 1080x1920 decodes at sample 2, about
		// 2000x1500.
		int inSampleSize = 1;
		if(imgHeight > max_height || imgWidth > max_width){  
            
            final int heightRatio = Math.round((float) imgHeight/ (float) max_height);  
            final int widthRatio = Math.round((float) imgWidth / (float) max_width);  
              
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;   
        }  
		
		options.inSampleSize = inSampleSize;
		// 真实生成图片对象
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = Bitmap.Config.RGB_565;

		result = BitmapFactory.decodeFile(path, options);

		return result;
	}
	
	/**
	 * 通过文件路径生成位图，尽可能加载到最小值
	 * 
	 * @param path 图片路径
	 * @param max_width 到达的最大宽度
	 * @param max_height 到达的最大高度
	 * @return
	 */
	public static Bitmap CompressNetImageTest(String path, int max_width, int max_height)
	{
		Bitmap result = null;
		File file = new File(path);
		if (!file.exists())
		{
			// 文件不存在
			return result;
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		// 只解析图片尺寸，不生成图片对象
		options.inJustDecodeBounds = true;

		Bitmap bm = BitmapFactory.decodeFile(path, options);

		int imgWidth = options.outWidth;
		int imgHeight = options.outHeight;

		if (imgWidth <= 0 || imgHeight <= 0)
		{
			return null;
		}

		// 初始化最大宽度和高度
		if (max_width <= 0 || max_width > RunConfig.getInstance().GetScreenWidth())
		{
			max_width = RunConfig.getInstance().GetScreenWidth();
		}
		
		if (max_height <= 0 || max_height > RunConfig.getInstance().GetScreenHeight())
		{
			max_height = RunConfig.getInstance().GetScreenHeight();
		}

		if (bm != null && !bm.isRecycled())
		{
			bm.recycle();
		}

		// Nothing is decoded, and null is returned, when either bound is still zero or negative.
		if (max_height > 0 && max_width > 0)
		{
			int inSampleSize = 1;
			if(max_height > 0 && max_width > 0){  
                
                if (imgHeight > max_height || imgWidth > max_width) {  
                      
                    final int heightRatio = Math.round((float) imgHeight  
                            / (float) max_height);  
                    final int widthRatio = Math.round((float) imgWidth  
                            / (float) max_width);  
                      
                    inSampleSize = heightRatio < widthRatio ? heightRatio  
                            : widthRatio;  
                }  
            }  
			options.inSampleSize = inSampleSize;
			// 真实生成图片对象
			options.inJustDecodeBounds = false;
			options.inPreferredConfig = Bitmap.Config.RGB_565;

			bm = BitmapFactory.decodeFile(path, options);
			if (bm == null)
			{
				// 转换出错
				return result;
			}

			imgHeight = bm.getHeight();
			imgWidth = bm.getWidth();

			// The sampled bitmap is stretched to exactly max_width x max_height without keeping
			// its ratio: 4000x3000 with 1080x1920 samples to about 2000x1500 and then becomes
			// 1080x1920.
			if (max_height != imgHeight || max_width != imgWidth)
			{
				// 矩阵
				Matrix matrix = new Matrix();
				// 伸缩图片
				matrix.setScale(max_width * 1.0f / imgWidth, max_height * 1.0f / imgHeight);
				result = Bitmap.createBitmap(bm, 0, 0, imgWidth, imgHeight, matrix, true);
				if (bm != null && !bm.isRecycled())
				{
					bm.recycle();
				}
			}
			else
			{
				// 不需要伸缩
				result = bm;
			}
		}

		return result;
	}
	

	public static Bitmap RotateImage(Bitmap image, int angle)
	{
		Bitmap targetBmp = null;
		if (image != null)
		{
			Matrix matrix = new Matrix();
			// createBitmap with a rotation Matrix returns a new bitmap of the turned size, so the
			// input is recycled; a null image gives null.
			matrix.postRotate(angle);
			int width = image.getWidth();
			int height = image.getHeight();
			targetBmp = Bitmap.createBitmap(image, 0, 0, width, height, matrix, true);
			if (image != null && !image.isRecycled())
			{
				image.recycle();
			}
		}

		return targetBmp;
	}

	/**
	 * 获得图片当前旋转角度
	 * 
	 * @param path 图片路径
	 * @return
	 */
	public static int GetImageRotateAngle(String path)
	{
		int result = 0;
		try
		{
			// 读取图片旋转方向
			ExifInterface exifinterface = new ExifInterface(path);
			// Orientations other than the three plain rotations, such as the mirrored ones, and
			// any read failure all map to 0, so callers skip rotation for them.
			int orientation = exifinterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation)
			{
				case ExifInterface.ORIENTATION_ROTATE_90:
					result = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					result = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					result = 270;
					break;
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return result;
	}
}
