package com.evratra.xunmaiim.activity.photo;

import com.evratra.xunmaiim.activity.CameraActivity;

/**
 * 拍照（头像、背景等）：与 CameraActivity 相同，传入 "size"，返回 "big_pic_filename"。
 */
public class TakePhotoActivity extends CameraActivity {
}
