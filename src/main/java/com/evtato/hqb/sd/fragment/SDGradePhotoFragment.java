/*
 * Fragment that shows grading photos in a grid and adds new ones from the camera. pathlist is the
 * shared state: setSavedRecord fills it from the "pic" argument, the adapter displays it, and
 * ActivityUtils.setPhoto extends it after a capture. ArraytoString exports it as a comma-joined
 * string. Tapping an existing cell opens ImagePagerActivity on all paths; tapping the cell just
 * past the last path starts the camera.
 */
package com.evtato.hqb.sd.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.evtato.hqb.R;
import com.evtato.hqb.activity.ImagePagerActivity;
import com.evtato.hqb.adapter.PhotoGrideViewAdapter;
import com.evtato.hqb.fragment.BaseFragment;
import com.evtato.hqb.utils.ActivityUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 量化评分拍照fragment
 */
public class SDGradePhotoFragment extends BaseFragment {

	private static final int SCALE = 3;//照片缩小比例
	/**
	 * Request code passed to startActivityForResult when launching the camera.
	 */
	public final static int TAKE_PICTURE = 1024;
	private TextView tv_photo_tip;
	private GridView gv_photo;
	private View view;
	private String pic;
	public List<Bitmap> list;
	public PhotoGrideViewAdapter adapter;
	/**
	 * Built in onCreateView and passed by reference to the adapter, so changes to it show after
	 * notifyDataSetChanged.
	 */
	public List<String> pathlist;//本地路径列表  有可能是图片路径也有可能是url


	public static SDGradePhotoFragment newInstance(String pic) {
		SDGradePhotoFragment f = new SDGradePhotoFragment();
		Bundle args = new Bundle();
		args.putString("pic", pic);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_grade_photo, null);
		list = new ArrayList<Bitmap>();
		pathlist = new ArrayList<>();

		initView();

		return view;
	}

	/**
	 * 当某时候fragment不用显示时调用
	 */
	public void hideLv() {
		// gv_photo is null until initView runs, so the null check allows calling this before the
		// view exists.
		if (gv_photo != null)
			gv_photo.setVisibility(View.GONE);
	}

	public void showGv() {
		if (gv_photo != null && gv_photo.getVisibility() == View.GONE) {
			gv_photo.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * Shows msg.obj as a short toast, so senders must set a non-null obj.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Toast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
			super.handleMessage(msg);
		}
	};

	/**
	 * 初始化视图
	 */
	public void initView() {

		pic = getArguments().getString("pic");
		gv_photo = (GridView) view.findViewById(R.id.gv_grade_photo);
		tv_photo_tip = (TextView) view.findViewById(R.id.tv_photo_tip);

		// A transparent selector, so tapped cells show no highlight.
		gv_photo.setSelector(new ColorDrawable(0));
		gv_photo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A position equal to pathlist.size() is the cell past the last photo, which
				// starts a capture; any smaller position opens the pager at that photo.
				if (pathlist.size() == position) {
					adapter.setTakepic(true);
					adapter.notifyDataSetChanged();
					showPicturePicker(getActivity());
				} else {
					Intent intent_image = new Intent(getActivity(), ImagePagerActivity.class);
					String[] ss = new String[pathlist.size()];
					for (int i = 0; i < pathlist.size(); i++) {
						ss[i] = pathlist.get(i);
					}
					intent_image.putExtra("image_urls", ss);
					intent_image.putExtra("image_index", position);
					intent_image.putExtra("SOURCE", "SDCARD");
					startActivity(intent_image);
				}
			}
		});

		// Runs before the adapter is built, so the adapter starts with the saved paths already in
		// pathlist.
		setSavedRecord();

		adapter = new PhotoGrideViewAdapter(pathlist, getActivity());
		gv_photo.setAdapter(adapter);

	}

	/**
	 * 设置已保存的量化信息
	 */
	private void setSavedRecord() {
		// Expects a bracketed list and drops its first and last characters, then splits on commas:
		// "[a.jpg, b.jpg]" gives "a.jpg" and "b.jpg" after trimming, while "[]" (length 2) adds
		// nothing and leaves the tip visible.
		if (pic.length() > 2) {
			tv_photo_tip.setVisibility(View.GONE);
			String[] picpath = pic.substring(1, pic.length() -1).split(",");
			for (String mm : picpath) {
				pathlist.add(mm.trim());
			}
		}
	}


	public void showPicturePicker(Context context){
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 将拍照结果保存至imageUri中，不保留在相册中
		String fileName = "image.jpg";
		// Every capture writes to the same image.jpg in external storage, so each new photo
		// replaces the previous file on disk.
		Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), fileName));
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Activity at = getActivity();
		// Only resultCode is checked, not requestCode, so any successful result delivered to this
		// fragment triggers setPhoto.
		if(resultCode == at.RESULT_OK) {
			ActivityUtils.setPhoto(pathlist,adapter);
		}
	}


	/**
	 * Clears both lists and rebinds the adapter to the now-empty pathlist.
	 */
	public void initList() {
		this.list.clear();
		pathlist.clear();
		adapter.setList(pathlist);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Returns null when there are no paths; otherwise each path is followed by a comma, so
	 * ["a","b"] gives "a,b," with no brackets.
	 */
	public String ArraytoString() {
		String ss = null;
		if (pathlist != null && pathlist.size() > 0) {
			ss = "";
			for (String s : pathlist) {
				ss = ss + s + ",";
			}
		}
		return ss;
	}

}
