/*
 * Shows the signed-in user's one-to-one and broadcast chats in a RecyclerView, loaded over a
 * Socket.IO connection. onCreateView builds an empty list and calls getSignleChatUserData, which
 * emits "getAllSingleChat" with the stored user id and, in the acknowledgement callback, parses
 * the reply on the UI thread into UserBean objects and installs a fresh adapter. onResume asks
 * again and registers on EventBus, so each NotificationEvent triggers another reload until onPause
 * unregisters. A static field keeps the fragment whose view was created last, and getInstant
 * returns it.
 */
package com.selveno.call_a_com.Chat.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Toast;

import com.github.nkzawa.socketio.client.Ack;
import com.selveno.call_a_com.Chat.Adapters.ChatListAdapter;
import com.selveno.call_a_com.EggApplication;
import com.selveno.call_a_com.R;
import com.selveno.call_a_com.Utils.SharedPreferenceUtil;
import com.selveno.call_a_com.Utils.UtilsApp;
import com.selveno.call_a_com.bean.UserBean;
import com.selveno.call_a_com.eventbusclass.NotificationEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Rebuilt in place on every successful reply, and handed by reference to each new
     * ChatListAdapter.
     */
    public List<UserBean> signleChatList;
    Context context;
    /**
     * Overwritten in onCreateView, so it points at the fragment whose view was created most
     * recently.
     */
    public static ChatFragment chatFragment;
    RecyclerView rvChat;
    public ChatListAdapter chatListAdapter;


    /**
     * Creates a bare fragment only when no instance exists yet. Its context, list and RecyclerView
     * stay unset until onCreateView runs on it.
     */
    public static ChatFragment getInstant() {
        if (chatFragment == null) {
            chatFragment = new ChatFragment();
        }
        return chatFragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,

                             Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_chat, container, false);
        // The host activity serves as the context for the adapter, toasts and dialogs.
        context = getActivity();
        chatFragment = this;

        // Must exist before the first request, because the acknowledgement callback clears and
        // fills this list.
        signleChatList = new ArrayList<>();
        initializeView(view);

        // onResume follows onCreateView in the fragment lifecycle, so a newly created fragment
        // sends this request twice.
        getSignleChatUserData();

        return view;

    }

    private void initializeView(View view) {
        rvChat = (RecyclerView) view.findViewById(R.id.rvChat);
        // The default LinearLayoutManager stacks the chat rows vertically.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        rvChat.setLayoutManager(layoutManager);
        rvChat.setItemAnimator(new DefaultItemAnimator());

    }

    @Override
    public void onResume() {
        super.onResume();
        // The connection check only logs. The reload below runs either way, and its emit reports a
        // dropped socket by throwing.
        if (EggApplication.getInstance().getSocket().connected()) {

            Log.e("ChatFragment", "Socket Connected");
        } else {

            Log.e("ChatFragment", "Socket Not Connected");
        }
        getSignleChatUserData();
        // Registration lets onEvent receive NotificationEvent posts. Because onPause unregisters,
        // events arrive only while the fragment is resumed.
        if (!EventBus.getDefault().isRegistered(context)) {
            EventBus.getDefault().register(this);
        }

    }

    /**
     * greenrobot EventBus 2.x finds this handler by its onEvent name. The reload moves its view
     * work onto the UI thread itself, so the posting thread does not matter here.
     */
    public void onEvent(NotificationEvent notificationEvent) {
        Log.e("ChatFragment", "OnEvent");
        getSignleChatUserData();
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * When the device is offline, shows a dialog and sends nothing. Otherwise the result arrives
     * later, in the acknowledgement callback, not as a return value.
     */
    public void getSignleChatUserData() {

        if (UtilsApp.isOnline(context)) {
            JSONObject data = new JSONObject();
            try {
                // Uses the user id saved in shared preferences under "id", or an empty string when
                // none is saved.
                data.put("userId", SharedPreferenceUtil.getString("id", ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                EggApplication.getInstance().getSocket().emit("getAllSingleChat", data, new Ack() {
                    @Override
                    public void call(final Object... args) {
                        // The acknowledgement can arrive after the fragment has left its activity.
                        // In that case the reply is dropped, because there is no UI thread to post
                        // to.
                        if (getActivity() == null) {
                            return;
                        }
                        // The socket calls back off the main thread. The list and the RecyclerView
                        // are touched only inside this Runnable.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                JSONObject chatList = (JSONObject) args[0];
                                Log.e("ChatFragment", "GET_SINGLE_CHAT_USER_ALLDATA run: " + chatList.toString());
                                try {
                                    JSONObject jSonCureentObject = new JSONObject(chatList.toString());
                                    // Expects {status, result: {singleChat: [...]}}. Any status
                                    // other than "success", compared without case, shows the
                                    // server's message as a toast if one is present.
                                    if (jSonCureentObject.getString("status").equalsIgnoreCase("success")) {
                                        JSONObject result = jSonCureentObject.getJSONObject("result");


                                        // Clearing first keeps repeated reloads from appending
                                        // duplicate rows.
                                        if (signleChatList.size() > 0) {
                                            signleChatList.clear();
                                        }
                                        JSONArray singleChat = result.getJSONArray("singleChat");

                                        for (int i = 0; i < singleChat.length(); i++) {
                                            UserBean userBean = new UserBean();
                                            JSONObject user = singleChat.getJSONObject(i);
                                            // Broadcast entries read only id, name and type. Other
                                            // entries must carry status, unReadMessage and
                                            // isUserFavourited. If any of these is missing,
                                            // getString or getInt throws, the loop stops, and the
                                            // adapter is not replaced.
                                            if (user.getString("type").equalsIgnoreCase("broadcast")) {
                                                userBean.setUserIid(user.getString("id"));
                                                userBean.setName(user.getString("name"));
                                                userBean.setType(user.getString("type"));

                                            } else {
                                                userBean.setUserIid(user.getString("id"));
                                                userBean.setName(user.getString("name"));
                                                if (user.has("isEdited")) {
                                                    userBean.setEdited(user.getBoolean("isEdited"));
                                                }
                                                if (user.has("profile")) {
                                                    userBean.setProfile(user.getString("profile"));
                                                }
                                                if (user.has("profileUrl")) {
                                                    userBean.setProfileUrl(user.getString("profileUrl"));
                                                }
                                                userBean.setStatus(user.getString("status"));
                                                userBean.setUnReadMessage(user.getInt("unReadMessage"));
                                                if (user.has("countryCode")) {
                                                    userBean.setCountryCode(user.getString("countryCode"));
                                                }
                                                if (user.has("mobile")) {
                                                    userBean.setMobile(user.getString("mobile"));
                                                }
                                                userBean.setIsFavoriteUser(user.getString("isUserFavourited"));
                                                if (user.has("isBlocked")) {
                                                    userBean.setIsBlockedUser(user.getString("isBlocked"));
                                                }

                                            }

                                            // The optional "chat" object holds the conversation's
                                            // latest message for the row preview. Its message,
                                            // createdAt and chatId are required once it is
                                            // present.
                                            if (user.has("chat")) {
                                                JSONObject chat = user.getJSONObject("chat");
                                                userBean.singleChatBean.setMessage(chat.getString("message"));
                                                userBean.singleChatBean.setCreatedAt(chat.getString("createdAt"));
                                                userBean.singleChatBean.setChatId(chat.getString("chatId"));

                                                if (chat.has("timeAgo")) {
                                                    userBean.singleChatBean.setTimeAgo(chat.getString("timeAgo"));
                                                }
                                                if (chat.has("postType")) {
                                                    userBean.singleChatBean.setPostType(chat.getString("postType"));
                                                }
                                            }
                                            signleChatList.add(userBean);

                                        }
                                        // Each reload builds a new adapter instead of notifying
                                        // the old one, so the whole list is rebound.
                                        chatListAdapter = new ChatListAdapter(context, signleChatList);
                                        rvChat.setAdapter(chatListAdapter);


                                    } else {
                                        if (jSonCureentObject.has("message")) {
                                            Toast.makeText(context, jSonCureentObject.getString("message"), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                } catch (JSONException e) {
                                    // A malformed reply is only logged, and whatever rows were
                                    // already added to the list remain in it.
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
            } catch (WebsocketNotConnectedException e) {
                // emit throws this when the underlying WebSocket is closed, which is reported as
                // the server being unreachable.
                e.printStackTrace();
                UtilsApp.showconnectiondialog(context, context.getString(R.string.server_not_reachable), getString(R.string.error_connection));
            }
        } else {
            // Same dialog, with the general connection message, for the offline case.
            UtilsApp.showconnectiondialog(context, context.getString(R.string.text_message), getString(R.string.error_connection));
        }
    }


    /**
     * Sets a layout animation in which each row fades in over 3000 ms while sliding up.
     * LayoutAnimationController starts each child 0.2 of the animation's duration after the
     * previous one. The set's duration is its longest child, 3000 ms, giving 600 ms between rows.
     */
    public void initialRVAnimation() {
        AnimationSet set = new AnimationSet(true);

        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(3000);
        animation.setFillAfter(true);
        set.addAnimation(animation);

        // ABSOLUTE offsets move each row from one full screen height below its place up to its
        // final position. X stays at 0.
        animation = new TranslateAnimation(
                Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, (float) UtilsApp.getScreenHeight(getActivity()), Animation.ABSOLUTE, 0.0f
        );

        // A factor of 4 decelerates sharply, so most of the slide finishes early in the 1500 ms.
        animation.setInterpolator(new DecelerateInterpolator(4.0f));
        animation.setDuration(1500);
        set.addAnimation(animation);

        LayoutAnimationController controller = new LayoutAnimationController(set, 0.2f);
        rvChat.setLayoutAnimation(controller);
    }



    /**
     * Fades in the rows present at the next draw. Child i starts i * 50 ms late, so the fifth row
     * (i = 4) begins after 200 ms and finishes at 1700 ms.
     */
    private void setAnimationToRecyclerview() {
        rvChat.getViewTreeObserver()
                .addOnPreDrawListener(
                        new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {
                                // Removing the listener first makes it run once. Otherwise every
                                // later frame would reset the rows to transparent.
                                rvChat.getViewTreeObserver().removeOnPreDrawListener(this);
                                for (int i = 0; i < rvChat.getChildCount(); i++) {
                                    View v = rvChat.getChildAt(i);
                                    v.setAlpha(0.0f);
                                    v.animate().alpha(1.0f)
                                            .setDuration(1500)
                                            .setStartDelay(i * 50)
                                            .start();
                                }

                                // Returning true lets the current frame draw, with the rows
                                // already set to alpha 0.
                                return true;
                            }
                        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


    }
}
