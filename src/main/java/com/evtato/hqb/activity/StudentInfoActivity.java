/*
 * Shows one student's details in a panel that the close icon dismisses. onCreate reads a map from
 * the "student" extra and fills the KeyValueTextView fields from its keys. A second setData fills
 * the same fields from a Student parsed from a server reply in onNext. getStudentInfo sends that
 * request with the map, and a request error closes the screen.
 */
package com.evtato.hqb.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.evtato.hqb.R;
import com.evtato.hqb.entity.Dao.Student;
import com.evtato.hqb.retrofit_rx.Api.HttpGet;
import com.evtato.hqb.utils.CallWSUtil;
import com.evtato.hqb.utils.JsonUtils;
import com.evtato.hqb.widget.KeyValueTextView;

import java.util.Map;

/**
 * 查看学生详细信息界面
 */
public class StudentInfoActivity extends BaseActivity {
    private KeyValueTextView info_stu_name, info_stu_stuno, stu_info_dorm, stu_info_phone, stu_info_college, stu_info_class, stu_info_instructor;
    private ImageView stu_info_close, item_stu_head;
    private Map<String, Object> studentkey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_info);
        // The extra must be a serializable Map keyed by field name, or absent; any other
        // serialized type fails at this cast.
        studentkey = (Map<String, Object>) getIntent().getSerializableExtra("student");
        initView();
        if (studentkey != null) {
            setData(studentkey);
        } else {
            // Without a map the fields keep their layout values and only a toast is shown.
            ShowToast(StudentInfoActivity.this, "....");
        }
    }

    private void initView() {
        info_stu_name = (KeyValueTextView) findViewById(R.id.info_stu_name);
        info_stu_stuno = (KeyValueTextView) findViewById(R.id.info_stu_stuno);
        stu_info_dorm = (KeyValueTextView) findViewById(R.id.stu_info_dorm);
        stu_info_phone = (KeyValueTextView) findViewById(R.id.stu_info_phone);
        stu_info_college = (KeyValueTextView) findViewById(R.id.stu_info_college);
        stu_info_class = (KeyValueTextView) findViewById(R.id.stu_info_class);
        stu_info_instructor = (KeyValueTextView) findViewById(R.id.stu_info_instructor);
        stu_info_close = (ImageView) findViewById(R.id.stu_info_close);
        item_stu_head = (ImageView) findViewById(R.id.item_stu_head);
        stu_info_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setData(Student stu) {
        info_stu_name.setValue(stu.getName());
        info_stu_stuno.setValue(stu.getStudentNumber());
        stu_info_dorm.setValue(stu.getCurrentAddress());
        stu_info_phone.setValue(stu.getPhone());
        stu_info_college.setValue(stu.getCollegeName());
        stu_info_class.setValue(stu.getClassName());
        if (!TextUtils.isEmpty(stu.getHeadImgurl())) {
            // The head image is loaded only for a non-empty URL, using the loader and options
            // inherited from BaseActivity.
            loader.displayImage(stu.getHeadImgurl(), item_stu_head, options);
        }
        // The instructor shows as the name alone, or as "name(phone)" when a phone is set; for
        // example name T and phone 555 give "T(555)".
        if (TextUtils.isEmpty(stu.getTeacherPhone())) {
            stu_info_instructor.setValue(stu.getTeacherName());
        } else {
            stu_info_instructor.setValue(stu.getTeacherName() + "(" + stu.getTeacherPhone() + ")");
        }


    }

    private void setData(Map<String, Object> stu) {
        // Concatenating with "" turns a missing key into the text "null" instead of throwing.
        info_stu_name.setValue(stu.get("studentName") + "");
        info_stu_stuno.setValue(stu.get("studentNumber") + "");
        stu_info_dorm.setValue(stu.get("currentAddress") + "");
        stu_info_phone.setValue(stu.get("phone") + "");
        stu_info_college.setValue(stu.get("collegeName") + "");
        stu_info_class.setValue(stu.get("className") + "");
        if (stu.get("headImgurl") != null && !TextUtils.isEmpty(stu.get("headImgurl").toString())) {
            loader.displayImage(stu.get("headImgurl").toString(), item_stu_head, options);
        }

        // Same name-or-name(phone) rule as above, but teacherName is read with toString(), so the
        // map must contain it.
        stu_info_instructor.setValue((stu.get("teacherPhone") != null && !TextUtils.isEmpty(stu.get("teacherPhone").toString()))
                ? stu.get("teacherName").toString() + "(" + stu.get("teacherPhone").toString() + ")" : stu.get("teacherName").toString());

    }

    /**
     * 查看指定学生详细信息
     */
    private void getStudentInfo() {
        Map<String, Object> map = CallWSUtil.getParaMap(this);
        // The whole student map is sent as the "student_key" parameter; the reply reaches onNext
        // under the tag "getCheck".
        map.put("student_key", studentkey);
        HttpGet get = new HttpGet("getCheck",
                "http://api.example/apartment/stmessage/tmessage/get_student_message", map);
        manager.doHttpDeal(get);

    }


    @Override
    public void onNext(String resulte, String mothead) {

        // No tag check is made here, so every reply is parsed as a Student.
        Student stu = JsonUtils.getStuinfo(resulte);
        setData(stu);
    }

    @Override
    public void onError(Throwable e) {
        // Errors close the screen without showing a message.
        this.finish();
    }
}
