/*
 * Holds the fixed endpoint strings for a chat client in three kinds: base URLs that a file name is
 * appended to, full REST URLs used as given, and bare operation names with no host. Nothing here
 * computes or checks a value, so each constant is the exact text callers use. Changing a value
 * changes what is requested or named, while renaming a constant only affects code that refers to
 * it.
 */
package com.selveno.call_a_com.Utils;

public class APIs {
    /**
     * SOCKET_BASE_URL, USERPROFILE_BASE_URL and BASE_URL all hold the same host root ending in a
     * slash, so appending a relative path to any of them gives the same address.
     */
    public static final String SOCKET_BASE_URL = "http://chatserver.example/";
    public static final String USERPROFILE_BASE_URL = "http://chatserver.example/";
    /**
     * Each upload base ends in a slash, so appending a stored file name gives that file's address;
     * for example PROFILEIMAGE_BASE_URL plus "a.jpg" ends in /profile/a.jpg, and a name that
     * begins with a slash would produce a double slash.
     */
    public static final String GROUPIMAGE_BASE_URL = "http://chatserver.example/assets/uploads/group/";
    public static final String PROFILEIMAGE_BASE_URL = "http://chatserver.example/assets/uploads/profile/";
    public static final String CHAT_IMAGE_BASE_URL = "http://chatserver.example/assets/uploads/chat/";
    public static final String BACKGROUND_CHAT_THEME_BASE_URL = "http://chatserver.example/assets/uploads/groupBackgroundImage/";
    public static final String BACKGROUND_WATERMARK_CHAT_THEME_BASE_URL = "http://chatserver.example/assets/uploads/watermark/";
    public static final String ENTERPRISEPROFILE_BASE_URL = "http://chatserver.example/assets/uploads/enterprise/";

    public static final String BASE_URL = "http://chatserver.example/";
    /**
     * Each REST URL spells out the host and the rest-api/v1/user/ prefix in full instead of
     * building on BASE_URL, so moving to another host means editing every one of these strings as
     * well as the base constants.
     */
    public static final String REGISTER_URL = "http://chatserver.example/rest-api/v1/user/register";
    public static final String ADDREMOVEFAVORITES_USER_URL = "http://chatserver.example/rest-api/v1/user/addRemoveFavouriteUser";
    public static final String ADDREMOVEFAVORITES_GROUP_URL = "http://chatserver.example/rest-api/v1/user/addRemoveFavouriteGroup";
    public static final String CONTACT_SYNC_URL = "http://chatserver.example/rest-api/v1/user/syncContactList";
    public static final String UPDATEUSER_URL ="http://chatserver.example/rest-api/v1/user/getUserUpdate";
    public static final String GETFAVORITES_USER_URL ="http://chatserver.example/rest-api/v1/user/favouriteUserList";
    public static final String GETFAVORITES_GROUP_URL ="http://chatserver.example/rest-api/v1/user/favouriteGroupList";
    public static final String LOGIN_URL = "http://chatserver.example/rest-api/v1/user/login";
    public static final String GETUSERLIST_URL ="http://chatserver.example/rest-api/v1/user/getAllUserData";


    /**
     * From here on, most values are bare names with no host or path, so they only mean something
     * to code that sends them over a channel already connected to the server.
     */
    public static final String GET_USER_PROFILE = "getUserProfile";
    public static final String UPDATE_GROUP_INFO = "updateGroupInfo";
    public static final String GET_ALL_SINGLE_CHAT = "getAllSingleChat";
    public static final String SINGLE_CHAT_SEND = "singleChatSend";
    public static final String BLOCK_UNBLOCK_USER = "blockUnblockUser";
    public static final String CLEAR_SINGLECHAT = "clearSingleChat";
    public static final String DELETE_SINGLE_CHAT = "deleteSelectedChat";
    public static final String GET_GROUP_MEMBERS = "getGroupMembers";
    public static final String GET_ALL_GROUP_CHAT = "getAllGroupChat";
    public static final String GROUP_CHAT_SEND = "groupChatSend";
    public static final String GET_USER_LIST = "getUserList";
    public static final String GET_BROADCAST_MEMBERS = "getBroadcastMembers";
    public static final String CREATE_BROADCASTLIST = "createBroadcastList";
    public static final String BROADCAST_SEND = "broadcastSend";
    /**
     * Constant names and values do not always match; here a theme-list name holds
     * getGroupBackgroundInfo. Go by the value, since that is the text that is actually used.
     */
    public static final String GET_CHAT_THEME_LIST = "getGroupBackgroundInfo";
    public static final String SETBACKGROUND_CHAT_THEME = "setGroupBackgroundInfo";
    public static final String UPLOAD_GROUPBACK_IMAGE = "uploadGroupBackgroundImage";
    public static final String UPDATEGROUPBACKGROUNDINFORMATION = "updateGroupBackgroundInfo";
    public static final String SEARCH_CHAT_GROUP = "searchChatGroup";
    /**
     * SEARCH_USER, and USER_UPDATE_LAT_LNG further down, are full URLs even though they sit among
     * bare names, so they work as request addresses rather than as names.
     */
    public static final String SEARCH_USER ="http://chatserver.example/rest-api/v1/user/userSearch";
    public static final String DELETE_BROADCAST = "removeBroadcastList";
    public static final String BROADCAST_DETAIL = "broadcastDetail";
    public static final String BROADCAST_RENAME = "broadcastRename";
    public static final String ADD_BROADCAST_MEMBERS = "broadcastAddMember";
    public static final String REMOVE_BROADCAST_MEMBERS = "broadcastRemoveMember";
    public static final String ADD_GROUP_MEMBERS = "addGroupMember";
    public static final String REMOVE_GROUP_MEMBERS = "removeGroupMember";


    public static final String GET_TYPING_STATUS = "getTypingStatus";
    public static final String USER_UPDATE_LAT_LNG = "http://chatserver.example/rest-api/v1/user/userlatlongupdate";
    //Socket Api Method Name
    public static final String SINGLE_CHAT_RECEIVE = "singleChatRecive";
    public static final String GROUP_CHAT_RECEIVE = "groupChatRecive";
    public static final String GET_SINGLE_CHAT_USER_DATA = "getSingleChatUserData";
    public static final String GET_GROUP_CHAT_USER_DATA = "getGroupChatUserData";
    public static final String SETTYPINGSTATUS = "setTypingStatus";
    public static final String SINGLECHATINSCREEN = "singleChatInScreen";
    public static final String GROUPCHATINSCREEN = "groupChatInScreen";
    public static final String SINGLECHATDELIVERBYRECEIVER = "singleChatDeliverByReceiver";
    public static final String SINGLECHATSENDERGETCONFIRMATION = "singleChatSenderGetConfirmation";
    public static final String SINGLE_CHATUPDATE_FROM_RECEIVER = "singleChatUpdateFromReceiver";
    public static final String GROUPALLRECEIVERREADMESSAGE = "groupAllReceiverReadMessage";
    public static final String LEFTFROMGROUP = "leftFromGroup";
    public static final String JOIN_GROUP = "joinGroup";
    public static final String ACCEPT_TERMS_CONDITIONS = "acceptGroupTerms";
    public static final String CREATEGROUP = "createGroup";


}
