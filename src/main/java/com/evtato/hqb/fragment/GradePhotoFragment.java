/*
 * Manages the photo grid of a grade record, keeping image file paths in pathlist, which
 * PhotoGrideViewAdapter renders. Tapping the cell just past the last path starts the camera with a
 * fixed output file, and tapping a photo opens ImagePagerActivity over all paths. When the host
 * GradeActivity has a date, paths are loaded from the saved record's pic string and the adapter is
 * put in onlyShow mode. ArraytoString joins pathlist back into a string, and initList empties it.
 */
package com.evtato.hqb.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.evtato.hqb.R;
import com.evtato.hqb.activity.GradeActivity;
import com.evtato.hqb.activity.ImagePagerActivity;
import com.evtato.hqb.adapter.PhotoGrideViewAdapter;
import com.evtato.hqb.db.GradeService;
import com.evtato.hqb.utils.ActivityUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GradePhotoFragment extends BaseFragment
{
    private GridView                gv_photo;
    private TextView                tv_photo_tip;
    private View                    view;
    public PhotoGrideViewAdapter adapter;
    public List<Bitmap>             list;
    /**
     * The adapter is built over this same list object, and clicks index into it.
     */
    public List<String> pathlist;

    /**
     * Request code sent with the camera intent.
     */
    public static final int TAKE_PICTURE = 1024;
    private static final int SCALE = 3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.fragment_grade_photo, null);
        list = new ArrayList<>();
        pathlist = new ArrayList<>();
        initView();
        return view;
    }

    public void hideLv()
    {
        if (gv_photo != null)
            gv_photo.setVisibility(View.GONE);
    }

    public void showGv()
    {
        if (gv_photo != null&&gv_photo.getVisibility() == View.GONE)
            gv_photo.setVisibility(View.VISIBLE);
    }

    public void initView()
    {
        gv_photo  = (GridView) view.findViewById(R.id.gv_grade_photo);
        tv_photo_tip = (TextView) view.findViewById(R.id.tv_photo_tip);
        // A transparent selector hides the default press highlight on grid cells.
        gv_photo.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gv_photo.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // A position equal to the path count is the extra cell after the photos, so it
                // starts a capture; e.g. with 2 paths, position 2 takes a picture and positions 0
                // and 1 open the viewer at that index.
                if (pathlist.size() == position) {
                    adapter.setTakepic(true);
                    adapter.notifyDataSetChanged();
                    showPicturePicker(getActivity());
                } else {
                    Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
                    String[] path = new String[pathlist.size()];
                    for(int i=0;i<pathlist.size();i++)
                    {
                        path[i]= pathlist.get(i);
                    }
                    intent.putExtra("image_urls", path);
                    intent.putExtra("image_index", position);
                    intent.putExtra("SOURCE","SDCARD");
                    startActivity(intent);
                }
            }
        });
        // Saved paths are loaded before the adapter is built, so it starts with them.
        if(!TextUtils.isEmpty(((GradeActivity) getActivity()).date))
            setSavedRecord(new GradeService(getActivity()).selectHistoryGrade(((GradeActivity) getActivity()).roomId, ((GradeActivity) getActivity()).date, String.valueOf(((GradeActivity) getActivity()).type)));
        adapter = new PhotoGrideViewAdapter(pathlist, getActivity());
        if(!TextUtils.isEmpty(((GradeActivity) getActivity()).date))
            adapter.onlyShow(true);
        gv_photo.setAdapter(adapter);
    }
    /**
     * Drops the first and last characters of pic and splits the rest on commas, trimming each
     * part; e.g. "[/a.jpg, /b.jpg]" gives /a.jpg and /b.jpg. A string of two characters or fewer
     * counts as no photos and shows the tip text instead.
     */
    private void setSavedRecord(Map<String, Object> map) {
        if (map == null) return;
        String pic = map.get("pic").toString();
        if (pic.length() > 2) {
            tv_photo_tip.setVisibility(View.GONE);
            pic = pic.substring(1, pic.length() - 1);
            String[] arraypic = pic.split(",");
            for (String path:arraypic) {
                pathlist.add(path.trim());
            }
        } else {
            tv_photo_tip.setVisibility(View.VISIBLE);
        }
    }

    public void showPicturePicker(Context context)
    {
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String fileName = "image.jpg";
        Uri imageUri = Uri.fromFile(new File(Environment
                .getExternalStorageDirectory(), fileName));
        //指定照片保存路径（SD卡），image.jpg为一个临时文件，每次拍照后这个图片都会被替换
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // Started from the fragment, so the result is delivered to this fragment's
        // onActivityResult.
        startActivityForResult(openCameraIntent, TAKE_PICTURE);

    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK capture is passed to ActivityUtils.setPhoto with the path list and
        // adapter; otherwise pathlist is left as it was.
        if (resultCode ==getActivity().RESULT_OK)
        {
            ActivityUtils.setPhoto(pathlist, adapter);
        }
    }
    Handler handler = new handler();

    /**
     * Clears both lists and redraws the grid with the now-empty pathlist.
     */
    public void initList()
    {
        list.clear();
        pathlist.clear();
        adapter.setList(pathlist);
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns null when there are no paths, otherwise each path followed by a comma; e.g. [a, b]
     * gives "a,b,".
     */
    public String ArraytoString()
    {
        String s = null;
        if(pathlist!=null&&pathlist.size()>0)
        {
            s="";
            for(String item:pathlist)
                s=s+item+",";
        }
        return s;
    }
    /**
     * Shows each message's obj as a short toast, so obj must be non-null.
     */
    class handler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            Toast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
            super.handleMessage(msg);
        }
    }
}
