/*
 * Opens the ShareSDK one-key share dialog with a title built from the given name, fixed text, a
 * link carrying custid, and the app's share logo. showShare first writes the logo through
 * saveMyBitmap to /mnt/sdcard/wx_share_logo.png and then passes that same path to setImagePath, so
 * the name and the path must stay in step.
 */
package com.evratra.xunmaiim.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.evratra.xunmaiim.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareWeiBo {
	
	// 分享
	public static void showShare(Context mContext, String title, final String custid) {
		/**分享功能相关操作**/
		ShareSDK.initSDK(mContext);
    	final OnekeyShare oks = new OnekeyShare();
    	// 非静默分享
    	oks.setSilent(false);
    	// title标题
    	oks.setTitle(title+"の名片-发现TA的另一面");
    	// 分享显示的文本
		oks.setText("马上成为TA的小伙伴，在属于自己的圈子里放心做自己");
		// 获取分享图标
    	Resources res = mContext.getResources();
    	// 将其保存到SDcard下
		BitmapFactory bf = new BitmapFactory();
    	Bitmap mBitmap = bf.decodeResource(res, R.drawable.wx_share_logo);
    	try {
    		// A failed save is only printed. The dialog still opens with the path set, and that
    		// path holds whatever an earlier save left there, if anything.
    		saveMyBitmap("wx_share_logo",mBitmap);
    	} catch (IOException e) { e.printStackTrace();}
        // imagePath是图片的本地路径(也就是mBitmap保存的路径)
    	oks.setImagePath("/mnt/sdcard/wx_share_logo.png"); 
    	oks.setUrl("http://share.example:9090/admin/index.php/Home/CustNew/glor?custid=" + custid);
    	// 显示分享界面
    	oks.show(mContext);
	}
	
	/**
	 * 保存方法
	 * @throws IOException 
	 */
	public static void saveMyBitmap(String bitName,Bitmap mBitmap) throws IOException{
		// 将其保存到SDcard下
		File f = new File("/mnt/sdcard/" + bitName + ".png");
		 // createNewFile returns false instead of throwing when the file already exists, and
		 // FileOutputStream then truncates it, so each call overwrites the previous image.
		 f.createNewFile();
		 FileOutputStream fOut = null;
		 try {
			fOut = new FileOutputStream(f);
		 } catch (FileNotFoundException e) {
			e.printStackTrace();
			throw e;
		 }
		 // PNG is lossless, so the quality value 100 has no effect.
		 mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		 try {
			fOut.flush();
		 } catch (IOException e) {e.printStackTrace();}
		 try {
		    fOut.close();
		 } catch (IOException e) {e.printStackTrace();}
	}
}
