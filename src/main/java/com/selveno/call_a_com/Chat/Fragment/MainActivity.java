/*
 * Shows a chat message's photo in a ViewPager. init reads the ChatBean passed in the intent and
 * joins the server upload path to its getPhoto() value. The resulting one-element URL list goes to
 * SlidingImage_Adapter.
 */
package com.selveno.call_a_com.Chat.Fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.selveno.call_a_com.Chat.Adapters.SlidingImage_Adapter;
import com.selveno.call_a_com.R;
import com.selveno.call_a_com.bean.ChatBean;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {


    private static int NUM_PAGES;
    private static int currentPage = 0;
    private ViewPager mPager;
    private ArrayList<Integer> ImagesArray = new ArrayList<Integer>();
    private List<String> stringList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_slide_main_activity);

        init();

    }


    private void init() {
        // The intent must carry a Serializable ChatBean under "ChatBean"; if it is absent,
        // chatBean is null and the next line throws NullPointerException.
        ChatBean chatBean = (ChatBean) getIntent().getSerializableExtra("ChatBean");

        stringList.add("http://server.example/assets/uploads/chat/" + chatBean.getPhoto());

        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(new SlidingImage_Adapter(MainActivity.this, stringList));
    }
}
