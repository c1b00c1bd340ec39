/*
 * Hosts the dashboard's chat and group pages in a pager with a tab bar, and receives chat socket
 * events for the app. onCreateView connects the shared socket from EggApplication, registers three
 * event handlers, builds the views, and starts a background read of the phone contacts into
 * preferences. Each handler moves to the UI thread and parses the payload into a ChatBean or
 * TypeStatusBean. It then sends that bean as an Intent limited to this app's package and posts an
 * EventBus NotificationEvent; single messages are also acknowledged back to the server. A toolbar
 * search box replaces the tab bar through circular reveal animations, and onDestroy disconnects
 * the socket and removes the handlers.
 */
package com.selveno.call_a_com.Dashboard.Fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.Ack;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.selveno.call_a_com.Chat.Fragment.ChatFragment;
import com.selveno.call_a_com.Contacts.ContactVO;
import com.selveno.call_a_com.Dashboard.DashboardActivity;
import com.selveno.call_a_com.EggApplication;
import com.selveno.call_a_com.Groups.Fragment.GroupFragment;
import com.selveno.call_a_com.R;
import com.selveno.call_a_com.Utils.SharedPreferenceUtil;
import com.selveno.call_a_com.Utils.UtilsApp;
import com.selveno.call_a_com.base.BaseFragment;
import com.selveno.call_a_com.bean.ChatBean;
import com.selveno.call_a_com.bean.GroupInfoBean;
import com.selveno.call_a_com.bean.TypeStatusBean;
import com.selveno.call_a_com.bean.UserBean;
import com.selveno.call_a_com.eventbusclass.NotificationEvent;
import com.selveno.call_a_com.view.CustomViewPager;

import de.greenrobot.event.EventBus;

import io.codetail.animation.SupportAnimator;

import java.util.ArrayList;
import java.util.List;

import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dashboard screen with the chat and group tabs; listens for chat socket events and broadcasts them.
 */
public class MainFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Set to the host activity in onCreateView. The contacts task and the socket handlers use it
     * later, so it must be set before either of them starts.
     */
    Context mContext;
    LinearLayout ll_chat_menu,ll_group_menu;
    ImageView iv_Menu_Contact,iv_Menu_Group,iv_Menu_Private,iv_Menu_favourite_user,iv_circulate_Users;
    ImageView iv_geo_Search,iv_circulate_Group,iv_Favourite_Group,iv_Find_Group,iv_Create_Group,img_search_back;
    RelativeLayout llMainChat;
    TextView tv_MyName;
    LinearLayout rl_SearchBox_Group_Member,ll_ToolBar_Tab;
    EditText ed_SearchGrop_Member;
    CustomViewPager viewPager;
    TabLayout tabLayout;
    int counter;
    MyPageAdapter adapter;
    /**
     * True while the search box counts as closed, which matches the GONE state set in
     * initializeView. openFooterMenuAttachment chooses between opening and closing from it, and
     * the closing paths set it back to true.
     */
    private boolean hidden = true;
    /**
     * receiveGroupMessage appends every successful group message here and never removes one, so
     * the list grows for the fragment's lifetime; only its size is read, for the log.
     */
    private List<ChatBean> chatBeanList;
    /**
     * Filled from the arguments in onCreateView before initializeView reads it to open the Groups
     * tab.
     */
    private boolean isFromGroupCreateNotification=false;

    /**
     * Written in the ack callback of setRequestForChatDeliverBYReceiver, on the UI thread.
     */
    ChatBean deliveredChatBean;

    public MainFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        mContext =getActivity();
        chatBeanList = new ArrayList<>();

        //connect to socket
        EggApplication.getInstance().setSocket(EggApplication.socket);

        EggApplication.getInstance().connectSocket();

        // Calling off before on removes an earlier registration of this same listener object. A
        // second onCreateView on the same fragment instance therefore leaves one handler per
        // event, and each event is handled once.
        EggApplication.getInstance().getSocket().off("singleChatRecive", receiveSingleMessage);
        EggApplication.getInstance().getSocket().on("singleChatRecive", receiveSingleMessage);

        EggApplication.getInstance().getSocket().off("getTypingStatus", receiveTypeStatus);
        EggApplication.getInstance().getSocket().on("getTypingStatus", receiveTypeStatus);

        EggApplication.getInstance().getSocket().off("groupChatRecive", receiveGroupMessage);
        EggApplication.getInstance().getSocket().on("groupChatRecive", receiveGroupMessage);

        // The check runs immediately after connectSocket, so the log records only the state at
        // that moment.
        if ((EggApplication.getInstance().getSocket()).connected()){
            Log.e("MainFragment","Socket Connected");
        }else{
            Log.e("MainFragment","Socket Not Connected");
        }

        ((DashboardActivity)getActivity()).setCurrentFragment(this);

        // An arguments bundle that holds the key groupChatPush, whatever its value, opens the
        // fragment on the Groups tab. With no arguments the flag keeps its default of false.
        if (getArguments() != null) {

            if(getArguments().containsKey("groupChatPush")){

                isFromGroupCreateNotification =true;
            }else {
                isFromGroupCreateNotification =false;
            }
        }

        //Initialize views and TabLayout.
        initializeView(view);

        //Asynchronous task for contacts.
        contactsAsynTask();

        return view ;
    }

    /**
     * this method contains contact task.
     */
    private void contactsAsynTask(){
        // Contacts are read on a background thread, through the ContentResolver of mContext, which
        // stays set if the fragment is detached meanwhile.
        AsyncTask<Void, Void, Void> contactsTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // Runs on the worker thread. Its only output is the preferences entry, and
                // onPostExecute does nothing, so no view is refreshed when the read finishes.
                getAllContacts();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
            }
        };
        // On current platforms, execute runs tasks one at a time on AsyncTask's shared serial
        // executor, so a long contact read can delay other AsyncTasks in the app.
        contactsTask.execute();
    }


    /**
     * Reads the phone contacts and stores them as a JSON array in the preferences.
     */
    private void getAllContacts() {
        List<ContactVO> mListContact =new ArrayList<ContactVO>();

        ContentResolver cr = mContext.getContentResolver();
        // A null projection returns every column. Sorting by DISPLAY_NAME ascending fixes the
        // order of the stored JSON array.
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,null, null, null, ContactsContract.Contacts.DISPLAY_NAME + " ASC");

        // With zero contacts nothing is written, and any contactJsonArray stored earlier is left
        // as it was.
        if (cur.getCount() > 0) {
            counter = 0 ;
            while (cur.moveToNext()) {
                // HAS_PHONE_NUMBER comes back as text such as "0" or "1". Contacts without a
                // number are skipped, so every stored entry belongs to a contact that has at least
                // one phone row.
                if (Integer.parseInt(cur.getString(
                        cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                    String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                    String name = cur.getString(cur.getColumnIndex(
                            ContactsContract.Contacts.DISPLAY_NAME));
                    ContactVO contactVO =new ContactVO();
                    contactVO.setContactName(name);

                    // get the user's profile photo
                    Cursor photoCursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID +" = ?",new String[]{id}, null);
                    // Only the first phone row's PHOTO_URI is used, and that column is null for a
                    // contact without a photo.
                    if(photoCursor.moveToNext())
                    {
                        String photoUri =  photoCursor.getString(photoCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
                        contactVO.setContactPhoto(photoUri);
                    }
                    photoCursor.close();

                    // get the phone number
                    Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID +" = ?",new String[]{id}, null);
                    // For a contact with several numbers, only the first phone row the provider
                    // returns is stored.
                    if (pCur.moveToNext()) {
                        String phone = pCur.getString(
                                pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        contactVO.setContactNumber(phone);
                    }
                    pCur.close();

                    // get email
                    Cursor emailCur = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,null,
                            ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",new String[]{id}, null);

                    JSONArray jsonArryaemails = new JSONArray();

                    // setContactEmail is called for every email row, so the contact keeps the last
                    // address returned. With the rows a, then b, the stored email is b.
                    while (emailCur.moveToNext()) {
                        // This would allow you get several email addresses
                        // if the email addresses were stored in an array
                        String email = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                        jsonArryaemails.put(email);
                        contactVO.setContactEmail(email);
                    }
                    emailCur.close();
                    jsonArryaemails.toString();

                    mListContact.add(contactVO);
                }
            }

            Gson gson = new GsonBuilder().create();
            // Gson builds the array from ContactVO's fields, one object per contact that has a
            // phone number, in display name order.
            JsonArray updateObject = gson.toJsonTree(mListContact).getAsJsonArray();
            // Concatenating with an empty string calls JsonArray.toString, which stores JSON text.
            // Two contacts give the text "[{...},{...}]".
            SharedPreferenceUtil.putValue("contactJsonArray",""+updateObject);
            Log.e("SplashActivity","List JsonArray"+updateObject);
        }
        cur.close();
    }


    /**
     * this method initialize all the contents.
     */
    private void initializeView(View view){
        // The tab bar starts VISIBLE and the search box GONE. hideRevealView and the reveal
        // methods rely on this starting pair.
        rl_SearchBox_Group_Member = (LinearLayout) view.findViewById(R.id.rlSearchBoxGroupMember);
        ll_ToolBar_Tab = (LinearLayout) view.findViewById(R.id.llToolbarTab);
        ll_ToolBar_Tab.setVisibility(View.VISIBLE);
        rl_SearchBox_Group_Member.setVisibility(View.GONE);
        ed_SearchGrop_Member = (EditText) view.findViewById(R.id.edSearchGroupMember);

        // The group search watcher is attached before any tap, so typing in the box searches
        // groups by default.
        searchGroupChat();

        img_search_back = (ImageView) view.findViewById(R.id.imgSearchBack);

        viewPager = (CustomViewPager) view.findViewById(R.id.main_viewpager);

        ll_chat_menu = (LinearLayout) view.findViewById(R.id.ll_chat_menu);
        ll_group_menu = (LinearLayout) view.findViewById(R.id.ll_group_menu);
        tv_MyName = (TextView) view.findViewById(R.id.tv_my_name);

        iv_Menu_Private = (ImageView) view.findViewById(R.id.ivMenuPrivate);
        iv_Menu_Group = (ImageView) view.findViewById(R.id.ivMenuGroup);
        iv_Menu_Contact = (ImageView) view.findViewById(R.id.ivMenuContact);
        iv_geo_Search = (ImageView) view.findViewById(R.id.ivgeoSearch);
        iv_circulate_Users = (ImageView) view.findViewById(R.id.ivCirculateUsers);
        iv_Menu_favourite_user = (ImageView) view.findViewById(R.id.ivMenufavouriteUser);
        llMainChat = (RelativeLayout) view.findViewById(R.id.llMainChat);

        iv_Menu_Contact.setOnClickListener(this);
        iv_Menu_Private.setOnClickListener(this);
        iv_Menu_Group.setOnClickListener(this);
        iv_geo_Search.setOnClickListener(this);
        iv_circulate_Users.setOnClickListener(this);
        iv_Menu_favourite_user.setOnClickListener(this);
        img_search_back.setOnClickListener(this);

        iv_circulate_Group = (ImageView) view.findViewById(R.id.ivCirculateGroup);
        iv_Favourite_Group = (ImageView) view.findViewById(R.id.ivFavouriteGroup);
        iv_Create_Group = (ImageView) view.findViewById(R.id.ivCreateGroup);
        iv_Find_Group = (ImageView) view.findViewById(R.id.ivFindGroup);

        iv_circulate_Group.setOnClickListener(this);
        iv_Favourite_Group.setOnClickListener(this);
        iv_Create_Group.setOnClickListener(this);
        iv_Find_Group.setOnClickListener(this);

        //Initialize Drawer
        ((DashboardActivity)getActivity()).initNavigationDrawer();

        // The label is a space followed by the stored name. With no stored name it is a single
        // space.
        tv_MyName.setText("" +" "+ SharedPreferenceUtil.getString("name",""));
        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        // The tab order matches the adapter's positions: 0 is the chat page and 1 is the group
        // page. The selection switch below depends on that mapping.
        tabLayout.addTab(tabLayout.newTab().setText("Chats"));
        tabLayout.addTab(tabLayout.newTab().setText("Groups"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // The child fragment manager makes this fragment own the two pages, so they are destroyed
        // together with it.
        adapter = new MyPageAdapter(getChildFragmentManager());
        viewPager.setPagingEnabled(false);

        // Selected after the first layout, when the adapter and listeners below are set and the
        // pages are attached, so the Groups tab and its menu follow.
        if(isFromGroupCreateNotification){
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    viewPager.setCurrentItem(1);
                    adapter.notifyDataSetChanged();
                }
            });
        }

        viewPager.setAdapter(adapter);
        // Page changes move the tab indicator, and tab selection moves the pager below, which
        // links the two in both directions.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                switch (tab.getPosition()) {
                    case 0:

                        // The chat list reloads each time the Chats tab becomes selected.
                        // onTabReselected does nothing, so tapping the tab that is already current
                        // does not reload it.
                        ChatFragment.getInstant().getSignleChatUserData();

                        ll_chat_menu.setVisibility(View.VISIBLE);
                        ll_group_menu.setVisibility(View.INVISIBLE);
                        break;

                    case 1:
                        // The two menus use INVISIBLE instead of GONE, so each keeps its space and
                        // the toolbar layout does not shift between tabs.
                        ll_chat_menu.setVisibility(View.INVISIBLE);
                        ll_group_menu.setVisibility(View.VISIBLE);
                        break;
                }
                Log.e("tab", "tab selected changed");
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }
    /**
     * FragmentPagerAdapter calls getItem once per position and keeps the fragment in the child
     * manager. It then reattaches the existing page instead of asking again. Positions outside 0
     * to 1 would return null, and getCount of 2 keeps the pager within that range.
     */
    private class MyPageAdapter extends FragmentPagerAdapter {

        public MyPageAdapter(FragmentManager fm) {
            super (fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new ChatFragment();
                case 1:
                    return new GroupFragment();

            }
            return null;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    /**
     * this method provide the reveal animation for search box field.
     */
    private void doCircularReveal(boolean reveal){
        // The circle is centred on the box's top right corner in the box's own coordinates, and it
        // grows from 0 to the larger side. A 400 by 120 box gives the centre (400, 0) and a radius
        // going from 0 to 400.
        final int x = rl_SearchBox_Group_Member.getWidth();
        final int y = 0;

        final int startRadius = 0;
        final int endRadius = Math.max(rl_SearchBox_Group_Member.getWidth(),rl_SearchBox_Group_Member.getHeight());

        // On Lollipop and later the platform animator is used. The box is made visible just before
        // start, and the keyboard and the tab fade begin together with the 1000 ms reveal. This
        // branch does not change hidden.
        if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.LOLLIPOP) {
            Animator anim = ViewAnimationUtils.createCircularReveal(rl_SearchBox_Group_Member,x, y, startRadius, endRadius);
            anim.setDuration(1000);
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }
            });

            showSoftKeyboard();
            // The tab bar fades out over 1000 ms, the same length as the reveal, so the two finish
            // together.
            hideViewWithAnimation(false);
            rl_SearchBox_Group_Member.setVisibility(View.VISIBLE);
            anim.start();
        }else if (Build.VERSION.SDK_INT <Build.VERSION_CODES.LOLLIPOP){

            // Below Lollipop the io.codetail library supplies the reveal. Only its reversed
            // animator is started, and the box, keyboard and tab fade follow that animator's end,
            // where hidden is set to true.
            SupportAnimator circularReveal = io.codetail.animation.ViewAnimationUtils.createCircularReveal(
                    rl_SearchBox_Group_Member,
                    x,
                    y,
                    0,
                    endRadius);
            circularReveal.setInterpolator(new AccelerateDecelerateInterpolator());
            circularReveal.setDuration(1000);

            SupportAnimator circularClose = circularReveal.reverse();

            circularClose.addListener(new SupportAnimator.AnimatorListener() {
                @Override
                public void onAnimationStart() {

                }

                @Override
                public void onAnimationEnd() {
                    showSoftKeyboard();
                    hideViewWithAnimation(false);
                    rl_SearchBox_Group_Member.setVisibility(View.VISIBLE);
                    hidden = true;
                }

                @Override
                public void onAnimationCancel() {

                }

                @Override
                public void onAnimationRepeat() {

                }
            });
            circularClose.start();
        }
    }
    /**
     * this method provide the reveal closing animation for search box field.
     */
    private void doExitReveal(){
        // Shrinks the circle around the same top right corner, from a radius equal to the width
        // down to 0. A 400 pixel wide box goes from 400 to 0 over 1000 ms.
        final int x = rl_SearchBox_Group_Member.getWidth();
        final int y = 0;
        final int startRadius = rl_SearchBox_Group_Member.getWidth();
        final int endRadius = 0;
        if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.LOLLIPOP) {

            Animator anim = ViewAnimationUtils.createCircularReveal(rl_SearchBox_Group_Member,
                    x, y, startRadius, endRadius);
            anim.setDuration(1000);
            // The box stays visible while it shrinks. Only at the end does it become INVISIBLE,
            // and the keyboard closes and the tab bar fades back in.
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    hideSoftKeyboard();
                    hideViewWithAnimation(true);
                    // INVISIBLE, unlike GONE, keeps the box's layout space. hideRevealView checks
                    // for VISIBLE, so it treats this state as closed as well.
                    rl_SearchBox_Group_Member.setVisibility(View.INVISIBLE);

                }
            });

            anim.start();
        }else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            SupportAnimator circularReveal = io.codetail.animation.ViewAnimationUtils.createCircularReveal(
                    rl_SearchBox_Group_Member,
                    x,
                    y,
                    startRadius,
                    endRadius);
            circularReveal.setInterpolator(new AccelerateDecelerateInterpolator());
            circularReveal.setDuration(1000);

            SupportAnimator circularClose = circularReveal.reverse();

            circularClose.addListener(new SupportAnimator.AnimatorListener() {
                @Override
                public void onAnimationStart() {

                }

                @Override
                public void onAnimationEnd() {
                    hideSoftKeyboard();
                    hideViewWithAnimation(true);
                    rl_SearchBox_Group_Member.setVisibility(View.INVISIBLE);
                    hidden = true;
                }

                @Override
                public void onAnimationCancel() {

                }

                @Override
                public void onAnimationRepeat() {

                }
            });
            circularClose.start();
        }
    }

    /**
     * A true argument shows the tab bar: it is set VISIBLE at alpha 0 and faded to 1 over 1000 ms.
     * A false argument fades it to 0 and then sets it GONE.
     */
    private void hideViewWithAnimation(boolean show) {

        if (show){
            tabLayout.setVisibility(View.VISIBLE);
            tabLayout.setAlpha(0.0f);
            tabLayout.animate()
                    .alpha(1.0f)
                    .setDuration(1000)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            tabLayout.setAlpha(1.0f);
                        }
                    });
        }else {

            tabLayout.animate()
                    .alpha(0.0f)
                    .setDuration(1000)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Alpha goes back to 1 once the bar is GONE, so any later plain
                            // setVisibility(VISIBLE) shows it fully opaque.
                            tabLayout.setAlpha(1.0f);
                            tabLayout.setVisibility(View.GONE);
                        }
                    });
        }
    }

    /**
     * this method provide the reveal animation for search box field.
     */
    private void openFooterMenuAttachment()
    {
        // x adds the box's left and right edges in the parent, and y is its top offset there. With
        // left 0 and right 400, x is 400, the right edge.
        final int x = (rl_SearchBox_Group_Member.getLeft() + rl_SearchBox_Group_Member.getRight());
        final int y = rl_SearchBox_Group_Member.getTop();
        final int endRadius = Math.max(rl_SearchBox_Group_Member.getWidth(),rl_SearchBox_Group_Member.getHeight());
        // Works as a toggle on hidden. While the box is hidden it opens: the box becomes visible,
        // the tabs fade, the circle grows, and hidden turns false at once. Otherwise it closes:
        // the circle shrinks, then the box becomes INVISIBLE, the tabs return, and hidden turns
        // true at the end. The pre-Lollipop branch uses 1500 ms, and the Lollipop branch sets no
        // duration.
        if (Build.VERSION.SDK_INT <Build.VERSION_CODES.LOLLIPOP)
        {
            SupportAnimator circularReveal = io.codetail.animation.ViewAnimationUtils.createCircularReveal(
                    rl_SearchBox_Group_Member,
                    x,
                    y,
                    0,
                    endRadius);
            circularReveal.setInterpolator(new AccelerateDecelerateInterpolator());
            circularReveal.setDuration(1500);

            SupportAnimator circularClose = circularReveal.reverse();

            if (hidden){
                rl_SearchBox_Group_Member.setVisibility(View.VISIBLE);
                hideViewWithAnimation(false);
                circularReveal.start();
                hidden = false;
            }else {
                circularClose.addListener(new SupportAnimator.AnimatorListener() {
                    @Override
                    public void onAnimationStart() {

                    }

                    @Override
                    public void onAnimationEnd() {
                        rl_SearchBox_Group_Member.setVisibility(View.INVISIBLE);
                        hideViewWithAnimation(true);
                        hidden = true;
                    }

                    @Override
                    public void onAnimationCancel() {

                    }

                    @Override
                    public void onAnimationRepeat() {

                    }
                });
                circularClose.start();
            }
        }
        else if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.LOLLIPOP)
        {
            if (hidden){
                Animator anim = ViewAnimationUtils.createCircularReveal(rl_SearchBox_Group_Member, x, y, 0, endRadius);
                rl_SearchBox_Group_Member.setVisibility(View.VISIBLE);
                hideViewWithAnimation(false);
                anim.start();
                hidden = false;
            }else {

                Animator anim = ViewAnimationUtils.createCircularReveal(rl_SearchBox_Group_Member, x, y, endRadius, 0);
                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        rl_SearchBox_Group_Member.setVisibility(View.INVISIBLE);
                        hideViewWithAnimation(true);
                        hidden = true;
                    }
                });
                anim.start();
            }
        }

    }

    /**
     * hide the drawing reveal box.
     */
    private void hideRevealView(){
        // Acts only when the box is VISIBLE. It hides the box at once without a reveal and fades
        // the tab bar back. A box that is INVISIBLE or GONE is left untouched, and so is the tab
        // bar.
        if (rl_SearchBox_Group_Member.getVisibility() == View.VISIBLE) {
            rl_SearchBox_Group_Member.setVisibility(View.GONE);
            hideViewWithAnimation(true);
            hidden = true;
        }
    }


    /**
     * this method provides search functionality in signle chat which user list is showen
     */
    private void searchChat(){
        // Filters ChatFragment's single chat list with filter on each keystroke and passes the
        // result to its adapter.
        ed_SearchGrop_Member.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // filter your list from your input
                try {
                    // Any exception from reaching ChatFragment's list or adapter is printed, and
                    // that keystroke does nothing more.
                    List<UserBean> filterName = filter(ChatFragment.getInstant().signleChatList, s.toString());
                    //pass the filter data in your adapter variable...
                    ChatFragment.getInstant().chatListAdapter.setFilter(filterName);
                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * this method provides search functionality in group list
     */
    private void searchGroupChat(){
        ed_SearchGrop_Member.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Text of 3 or more characters runs a group search, and empty text reloads the
                // full group list. One or two characters do nothing, so typing "a", "ab", "abc"
                // sends one search, for "abc"; deleting back to "" reloads the list.
                if (s.toString().length() >= 3) {

                    GroupFragment.getInstant().searchGroupChatUserData(s.toString());

                }
                if(s.toString().length() <= 0){

                    GroupFragment.getInstant().getGroupChatUserData();
                }



            }
        });

    }

    /**
     * this method provides the search list configuration as per character.
     */
    private List<UserBean> filter(List<UserBean> models, String query) {
        // The match is case-insensitive and uses substring containment with the default locale's
        // lower casing. The query "an" keeps "Ann" and "Dan". An empty query keeps every model,
        // because any string contains "".
        query = query.toLowerCase();

        final List<UserBean> filteredModelList = new ArrayList<>();
        for (UserBean model : models) {
            final String text = model.getName().toLowerCase();
            if (text.contains(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    /**
     * this method provides the search list configuration as per character.
     */
    private List<GroupInfoBean> filterGroup(List<GroupInfoBean> models, String query) {
        // Works the same way as filter, but compares against each group's name.
        query = query.toLowerCase();

        final List<GroupInfoBean> filteredModelList = new ArrayList<>();
        for (GroupInfoBean model : models) {
            final String text = model.getGroupName().toLowerCase();
            if (text.contains(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    /**
     * Opens the private chat drawer.
     */
    private void showDrawerLayoutPrivate(){
        ((DashboardActivity)getActivity()).showDrawerLayoutPrivate();
    }
    /**
     * Passes the tap to the host activity, which must be a DashboardActivity for the cast to
     * succeed.
     */
    private void showDrawerLayoutGroup(){
        ((DashboardActivity)getActivity()).showDrawerLayoutGroup();
    }

    /**
     * this method provides the socket communication between receiver and deliver
     */
    private void setRequestForChatDeliverBYReceiver(final ChatBean chatBean, final String senderId, final String receiverId, final String chatId){
        // When UtilsApp.isOnline reports no connection, nothing is emitted, and a dialog shows the
        // text_message and error_connection strings.
        if (UtilsApp.isOnline(mContext)) {

            final JSONObject inputParameter = new JSONObject();

            try {
                // With literal keys, put can only fail for a non-finite number value, so this
                // catch exists to satisfy the checked exception.
                inputParameter.put("senderId",senderId);
                inputParameter.put("receiverId",receiverId);
                inputParameter.put("chatId",chatId);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.e("MainFragment","HashMap inputParameter singleChatDeliverByReceiver :"+inputParameter.toString());

            try {

                // Tells the server that this device received the chat identified by senderId,
                // receiverId and chatId. The Ack runs when the server answers.
                EggApplication.getInstance().getSocket().emit("singleChatDeliverByReceiver", inputParameter, new Ack() {
                    @Override
                    public void call(final Object... args) {
                        // The answer can arrive after the fragment has left its activity. In that
                        // case it is dropped, and deliveredChatBean is not set.
                        if(getActivity() == null){
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The first ack argument is cast directly to JSONObject. Whatever
                                // the status, the bean is kept in deliveredChatBean once the
                                // server answers.
                                JSONObject responseData = (JSONObject)args[0];
                                deliveredChatBean = chatBean;
                                try {
                                    if (responseData.getString("status").equalsIgnoreCase("success")){

                                    }else {

                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Log.e("ChatTabActivity","singleChatDeliverByReceiver run: "+responseData.toString());
                            }
                        });
                    }
                });

            } catch (WebsocketNotConnectedException e) {
                e.printStackTrace();
                // Reached when the emit throws because the websocket is not connected; a
                // server_not_reachable dialog is shown.
                UtilsApp.showconnectiondialog(mContext, getString(R.string.server_not_reachable), getString(R.string.error_connection));
            }
        } else {
            UtilsApp.showconnectiondialog(mContext, getString(R.string.text_message), getString(R.string.error_connection));
        }
    }


    /**
     * Socket events arrive off the UI thread, so this handler reposts its work with runOnUiThread.
     * While the fragment has no activity, events are ignored.
     */
    public Emitter.Listener receiveGroupMessage = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {

            if(getActivity() == null){
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final JSONObject responseData = (JSONObject)args[0];
                    Log.e("ChatTabActivity"," receiveGroupMessage run: "+responseData.toString());
                    try {
                        // The payload is re-parsed from its text into a separate JSONObject before
                        // it is read.
                        JSONObject ackData = new JSONObject(responseData.toString());
                        // Every getString below fails with JSONException when its key is missing.
                        // The whole message is then dropped with a stack trace and nothing is
                        // broadcast. Only createdAt and address may be absent, and a missing
                        // address becomes an empty string.
                        if (ackData.getString("status").equalsIgnoreCase("success")){
                            JSONObject userInfo = ackData.getJSONObject("result");
                            ChatBean chatInfo = new ChatBean();
                            chatInfo.setSenderId(userInfo.getString("senderId"));
                            chatInfo.setMessage(userInfo.getString("message"));
                            chatInfo.setChatId(userInfo.getString("chatId"));
                            if(userInfo.has("createdAt")){
                                // The createdAt text is read as a long and passed to getDate
                                // before it is stored.
                                chatInfo.setCreatedAt(getDate(Long.parseLong(userInfo.getString("createdAt"))));}
                            chatInfo.setUserIid(userInfo.getString("id"));
                            chatInfo.setName(userInfo.getString("name"));
                            chatInfo.setLatitude(userInfo.getString("latitude"));
                            chatInfo.setLongitude(userInfo.getString("longitude"));
                            chatInfo.setPostType(userInfo.getString("postType"));
                            if(userInfo.has("address")){
                                chatInfo.setAddress(userInfo.getString("address"));
                            }else{
                                chatInfo.setAddress("");
                            }
                            chatInfo.setPhoto(userInfo.getString("photo"));
                            chatBeanList.add(chatInfo);
                            Intent intent = new Intent("receive_groupChatList");
                            // setPackage limits delivery to receivers inside this app. Listeners
                            // must use the action receive_groupChatList and the extra key
                            // chatBeanFromBroadCast.
                            intent.setPackage(mContext.getPackageName());
                            Log.e("CHAT RECEIVER","RECEIVED:"+chatBeanList.size());
                            intent.putExtra("chatBeanFromBroadCast",chatInfo);
                            mContext.sendBroadcast(intent);
                            // The event carries no data; it is posted after the broadcast and only
                            // signals that something arrived.
                            EventBus.getDefault().post(new NotificationEvent());
                        }else{
                            // A non-success payload shows its message as a toast when it has one,
                            // and is otherwise ignored.
                            if(ackData.has("message"))
                            {
                                Toast.makeText(mContext,""+ackData.getString("message"),Toast.LENGTH_SHORT).show();
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    };

    /*
Socket Emitter Listener
 */
    public Emitter.Listener receiveSingleMessage = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {

            if(getActivity() == null){
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final JSONObject responseData = (JSONObject)args[0];
                    Log.e("MainFragment"," receiveSingleMessage run: "+responseData.toString());
                    try {
                        JSONObject ackData = new JSONObject(responseData.toString());
                        // Reads the same fields as receiveGroupMessage, and also requires
                        // receiverId and accepts an optional isEdited. Unlike the group handler,
                        // it does not add to chatBeanList.
                        if (ackData.getString("status").equalsIgnoreCase("success")){
                            JSONObject userInfo = ackData.getJSONObject("result");
                            ChatBean chatInfo = new ChatBean();
                            chatInfo.setSenderId(userInfo.getString("senderId"));
                            chatInfo.setMessage(userInfo.getString("message"));
                            chatInfo.setChatId(userInfo.getString("chatId"));
                            if(userInfo.has("createdAt")){
                                chatInfo.setCreatedAt(getDate(Long.parseLong(userInfo.getString("createdAt"))));}
                            chatInfo.setUserIid(userInfo.getString("id"));
                            chatInfo.setName(userInfo.getString("name"));
                            chatInfo.setLatitude(userInfo.getString("latitude"));
                            chatInfo.setLongitude(userInfo.getString("longitude"));
                            chatInfo.setPostType(userInfo.getString("postType"));
                            if(userInfo.has("address")){
                                chatInfo.setAddress(userInfo.getString("address"));
                            }else{
                                chatInfo.setAddress("");
                            }
                            chatInfo.setPhoto(userInfo.getString("photo"));
                            chatInfo.setReceiverId(userInfo.getString("receiverId"));
                            if(userInfo.has("isEdited")){
                                chatInfo.setEdited(userInfo.getBoolean("isEdited"));
                            }

                            // The whole payload text is saved under single_chat_receive_bean and
                            // save is called next. After that the delivery ack is emitted, and
                            // only then is receive_chat_list broadcast.
                            String singleChatReceiveBean = ackData.toString();
                            SharedPreferenceUtil.putValue("single_chat_receive_bean", singleChatReceiveBean);
                            SharedPreferenceUtil.save();
                            setRequestForChatDeliverBYReceiver(chatInfo,userInfo.getString("senderId"),userInfo.getString("receiverId"),userInfo.getString("chatId"));

                            Intent intent = new Intent("receive_chat_list");
                            intent.setPackage(mContext.getPackageName());
                            intent.putExtra("chatBeanFromBroadCast",chatInfo);
                            mContext.sendBroadcast(intent);
                            EventBus.getDefault().post(new NotificationEvent());
                        }else{
                            if(ackData.has("message"))
                            {
                                Toast.makeText(mContext,""+ackData.getString("message"),Toast.LENGTH_SHORT).show();
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    };

    /*
  Socket Emitter Listener
   */
    public Emitter.Listener receiveTypeStatus = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            if(getActivity()== null){
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final JSONObject responseData = (JSONObject)args[0];
                    Log.e("ChatDetailActivity"," receiveTypeStatus run: "+responseData.toString());
                    try {
                        JSONObject ackData = new JSONObject(responseData.toString());
                        // name, id, socketId, status and isEdited must all be present, or the
                        // update is dropped by the JSONException catch; senderId is optional.
                        // getBoolean also accepts the strings "true" and "false".
                        if (ackData.getString("status").equalsIgnoreCase("success")){
                            JSONObject userInfo = ackData.getJSONObject("result");
                            TypeStatusBean typeStatusBean = new TypeStatusBean();
                            typeStatusBean.setName(userInfo.getString("name"));
                            typeStatusBean.setUserId(userInfo.getString("id"));
                            typeStatusBean.setSocketId(userInfo.getString("socketId"));
                            typeStatusBean.setStatus(userInfo.getString("status"));
                            typeStatusBean.setEdited(userInfo.getBoolean("isEdited"));
                            if(userInfo.has("senderId")){
                                typeStatusBean.setSenderId(userInfo.getString("senderId"));
                            }

                            Log.e("ChatTabActivtiy","NAME :"+typeStatusBean.getName());

                            Intent intent = new Intent("receiveTypeStatusBean");
                            intent.setPackage(mContext.getPackageName());
                            intent.putExtra("typestatusFromBroadcast",typeStatusBean);
                            mContext.sendBroadcast(intent);
                            // A NotificationEvent is posted for typing updates too, so subscribers
                            // get it for messages and for status changes alike.
                            EventBus.getDefault().post(new NotificationEvent());

                        }else{
                            if(ackData.has("message"))
                            {
                                Toast.makeText(mContext,""+ackData.getString("message"),Toast.LENGTH_SHORT).show();
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    };

    /**
     * The handlers stay registered from onCreateView until this point. They therefore also run
     * while the view is destroyed but the fragment is kept, and the getActivity checks guard only
     * against detachment. The socket is disconnected first, and then the three listener objects
     * are removed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EggApplication.getInstance().disconnectSocket();
        EggApplication.getInstance().getSocket().off("singleChatRecive", receiveSingleMessage);
        EggApplication.getInstance().getSocket().off("getTypingStatus", receiveTypeStatus);
        EggApplication.getInstance().getSocket().off("groupChatRecive", receiveGroupMessage);
        Log.e("MainFragment","OnDestroy");
    }

    @Override
    public void onClick(View v) {

        // Taps on the navigation icons are passed to the host DashboardActivity. The search icons
        // open or close the reveal box.
        switch (v.getId()){
            case R.id.ivMenuPrivate:
                showDrawerLayoutPrivate();
                break;

            case R.id.ivMenuGroup:
                showDrawerLayoutGroup();
                break;

            case R.id.ivCirculateUsers:
                ((DashboardActivity)getActivity()).gotoCirculateUserFragment();
                break;

            case R.id.ivCirculateGroup:
                ((DashboardActivity)getActivity()).gotoGroupCirculateFragment();
                break;

            case R.id.ivMenuContact:
                ((DashboardActivity)getActivity()).gotoMyContactFragment();
                break;

            case R.id.ivMenufavouriteUser:
                ((DashboardActivity)getActivity()).gotoFavouriteFragment();
                break;

            case R.id.ivFavouriteGroup:
                ((DashboardActivity)getActivity()).gotoFavoriteGroupFragment();
                break;

            case R.id.ivgeoSearch:
                // addTextChangedListener keeps earlier watchers. After this tap, typing runs both
                // the chat filter and the group search attached in initializeView, and each
                // further tap adds another one.
                searchChat();
                doCircularReveal(false);
                break;

            case R.id.imgSearchBack:
                doExitReveal();
                // Closing the search always reloads the full group list, whichever search opened
                // the box.
                GroupFragment.getInstant().getGroupChatUserData();

                break;

            case R.id.ivFindGroup:

                // Attaches another group search watcher before the box opens, in addition to the
                // one added in initializeView.
                searchGroupChat();
                doCircularReveal(true);
                break;

            case R.id.ivCreateGroup:
                ((DashboardActivity)getActivity()).gotoCreateNewGroup();
                break;

            default:
                break;
        }

    }

}
