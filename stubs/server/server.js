/*
 * Stand-in for the real chat backend of the Android app com.selveno.call_a_com.
 *
 * The real server cannot be had, so this one does the same work in memory: socket.io 2.x
 * events (the app's client is nkzawa socket.io-client 0.4.2, Engine.IO v3), REST form posts
 * under /rest-api/v1/user/<name>, and image files under /assets/uploads/<folder>/<file>.
 * Every event and path, with the keys the app sends and reads, is described in
 * shared/server-api.md. Nothing is canned: users come from `register`, and messages, groups,
 * broadcast lists, favourites, blocks and files are stored as the app creates them.
 * State is lost when the process stops.
 *
 * Ports: HTTP + socket.io on HTTP_PORT (80), HTTPS (same REST/static handler) on HTTPS_PORT
 * (443) when the PKCS#12 file HTTPS_PFX (.run/server.p12) exists. Uploads live in UPLOADS_DIR
 * (.run/uploads).
 */
'use strict';
const http = require('http');
const https = require('https');
const fs = require('fs');
const path = require('path');
const zlib = require('zlib');
const crypto = require('crypto');

const HERE = __dirname;
const RUN_DIR = process.env.RUN_DIR || path.join(HERE, '.run');
const UPLOADS = process.env.UPLOADS_DIR || path.join(RUN_DIR, 'uploads');
const HTTP_PORT = Number(process.env.HTTP_PORT || 80);
const HTTPS_PORT = Number(process.env.HTTPS_PORT || 443);
const HTTPS_PFX = process.env.HTTPS_PFX || path.join(RUN_DIR, 'server.p12');
const HTTPS_PASSPHRASE = process.env.HTTPS_PASSPHRASE || 'changeit';
const PUBLIC_BASE = process.env.PUBLIC_BASE || 'http://chatserver.example/';
const FOLDERS = ['chat', 'groupBackgroundImage', 'watermark', 'profile'];

/* ------------------------------------------------------------------ small helpers */

const now = () => Date.now();
const str = (v) => (v === undefined || v === null ? '' : String(v)).trim();
const digits = (v) => str(v).replace(/\D/g, '');
const lc = (v) => str(v).toLowerCase();
const uniq = (a) => [...new Set(a)];
const idList = (v) => uniq(str(v).split(',').map((s) => s.trim()).filter(Boolean));
const log = (...a) => console.log(new Date().toISOString(), ...a);

/** Replaces null/undefined (and non-finite numbers) with "" all the way down. */
function clean(v) {
  if (v === null || v === undefined) return '';
  if (typeof v === 'number') return Number.isFinite(v) ? v : '';
  if (Array.isArray(v)) return v.map(clean);
  if (v instanceof Set) return [...v].map(clean);
  if (typeof v === 'object') {
    const o = {};
    for (const [k, x] of Object.entries(v)) o[k] = clean(x);
    return o;
  }
  return v;
}
const ok = (message, result) => ({ status: 'success', message, result: result === undefined ? {} : result });
const fail = (message, result) => ({ status: 'fail', message, result: result === undefined ? {} : result });

function timeAgo(ms) {
  const s = Math.max(0, Math.floor((now() - ms) / 1000));
  if (s < 60) return 'just now';
  if (s < 3600) return `${Math.floor(s / 60)} min ago`;
  if (s < 86400) return `${Math.floor(s / 3600)} hours ago`;
  if (s < 7 * 86400) return `${Math.floor(s / 86400)} days ago`;
  return new Date(ms).toISOString().slice(0, 10);
}

function haversineKm(lat1, lng1, lat2, lng2) {
  const r = (d) => (d * Math.PI) / 180;
  const a = Math.sin(r(lat2 - lat1) / 2) ** 2 +
    Math.cos(r(lat1)) * Math.cos(r(lat2)) * Math.sin(r(lng2 - lng1) / 2) ** 2;
  return 2 * 6371 * Math.asin(Math.min(1, Math.sqrt(a)));
}

/* ------------------------------------------------------------------ PNG + files */

const CRC_TABLE = Array.from({ length: 256 }, (_, n) => {
  let c = n;
  for (let k = 0; k < 8; k++) c = c & 1 ? 0xedb88320 ^ (c >>> 1) : c >>> 1;
  return c >>> 0;
});
function crc32(buf) {
  let c = 0xffffffff;
  for (const b of buf) c = CRC_TABLE[(c ^ b) & 0xff] ^ (c >>> 8);
  return (c ^ 0xffffffff) >>> 0;
}
function pngChunk(type, data) {
  const len = Buffer.alloc(4);
  len.writeUInt32BE(data.length);
  const td = Buffer.concat([Buffer.from(type, 'ascii'), data]);
  const crc = Buffer.alloc(4);
  crc.writeUInt32BE(crc32(td));
  return Buffer.concat([len, td, crc]);
}
/** A solid-colour RGB PNG of w x h pixels; colour is "#RRGGBB". */
function solidPng(w, h, colour) {
  const [r, g, b] = [1, 3, 5].map((i) => parseInt(colour.slice(i, i + 2), 16));
  const row = Buffer.alloc(1 + w * 3);
  for (let x = 0; x < w; x++) row.set([r, g, b], 1 + x * 3);
  const raw = Buffer.concat(Array.from({ length: h }, () => row));
  const ihdr = Buffer.alloc(13);
  ihdr.writeUInt32BE(w, 0);
  ihdr.writeUInt32BE(h, 4);
  ihdr.set([8, 2, 0, 0, 0], 8); // 8-bit, truecolour, deflate, no filter, no interlace
  return Buffer.concat([
    Buffer.from([0x89, 0x50, 0x4e, 0x47, 0x0d, 0x0a, 0x1a, 0x0a]),
    pngChunk('IHDR', ihdr), pngChunk('IDAT', zlib.deflateSync(raw)), pngChunk('IEND', Buffer.alloc(0)),
  ]);
}

function imageExt(buf) {
  if (buf.length > 8 && buf[0] === 0x89 && buf.toString('ascii', 1, 4) === 'PNG') return 'png';
  if (buf.length > 3 && buf[0] === 0xff && buf[1] === 0xd8 && buf[2] === 0xff) return 'jpg';
  if (buf.length > 6 && buf.toString('ascii', 0, 4) === 'GIF8') return 'gif';
  if (buf.length > 12 && buf.toString('ascii', 0, 4) === 'RIFF' && buf.toString('ascii', 8, 12) === 'WEBP') return 'webp';
  return '';
}
let fileSeq = 0;
/** Saves image bytes into uploads/<folder>/ and returns the file name, or "" if not an image. */
function saveImage(folder, buf, prefix) {
  const ext = imageExt(buf);
  if (!ext) return '';
  const name = `${prefix}_${now()}_${++fileSeq}.${ext}`;
  fs.writeFileSync(path.join(UPLOADS, folder, name), buf);
  return name;
}
/** Splits a (possibly comma-joined) base64 photo field into image buffers; null if any is bad. */
function decodePhotos(field) {
  const s = str(field).replace(/data:[^;,]*;base64,/g, '');
  if (!s) return [];
  const bufs = s.split(',').map((p) => p.trim()).filter(Boolean).map((p) => Buffer.from(p, 'base64'));
  return bufs.every((b) => imageExt(b)) ? bufs : null;
}
function savePhotos(folder, field, prefix) {
  const bufs = decodePhotos(field);
  return bufs === null ? null : bufs.map((b) => saveImage(folder, b, prefix));
}

/* ------------------------------------------------------------------ state */

const S = {
  seq: { u: 0, g: 0, b: 0, m: 0 },
  users: new Map(), // id -> user
  groups: new Map(), // id -> group
  broadcasts: new Map(), // id -> broadcast list
  convs: new Map(), // chatId -> [message]
  msgs: new Map(), // message id -> message
  favUsers: new Map(), // userId -> Set(userId)
  favGroups: new Map(), // userId -> Set(groupId)
  blocks: new Map(), // userId -> Set(blocked userId)
  sockets: new Map(), // userId -> Set(socket)
};
const nextId = (k) => `${k}${++S.seq[k]}`;
const setOf = (map, k) => (map.has(k) ? map.get(k) : map.set(k, new Set()).get(k));
const pairId = (a, b) => `c_${[a, b].sort().join('_')}`;
const isBlocked = (a, b) => setOf(S.blocks, a).has(b); // a blocked b
const user = (id) => S.users.get(str(id));

const CATALOGUE = {
  color: [
    { id: 'bc1', colorCode: '#FFFFFF' }, { id: 'bc2', colorCode: '#E3F2FD' }, { id: 'bc3', colorCode: '#FCE4EC' },
    { id: 'bc4', colorCode: '#E8F5E9' }, { id: 'bc5', colorCode: '#FFF8E1' },
  ],
  image: [
    { id: 'bi1', name: 'theme_blue.png', colour: '#90CAF9' },
    { id: 'bi2', name: 'theme_green.png', colour: '#A5D6A7' },
    { id: 'bi3', name: 'theme_peach.png', colour: '#FFCCBC' },
  ],
  watermark: [{ id: 'bw1', name: 'watermark_grey.png', colour: '#ECEFF1' }],
};
const DEFAULT_COLOUR = '#FFFFFF';

/* ------------------------------------------------------------------ shapes */

const online = (u) => (S.sockets.has(u.id) && S.sockets.get(u.id).size > 0 ? '1' : '0');
const relUrl = (u) => (u.photo ? `assets/uploads/profile/${u.photo}` : '');
const absUrl = (u) => (u.photo ? `${PUBLIC_BASE}assets/uploads/profile/${u.photo}` : '');

/** USER shape; profileUrl relative with isEdited:true for uploaded photos, else "" / false. */
function userOut(u, viewerId) {
  const o = {
    id: u.id, name: u.name, email: u.email, username: u.username, mobile: u.mobile, countryCode: u.countryCode,
    status: u.status, profile: '', profileUrl: relUrl(u), isEdited: !!u.photo,
    isOnline: online(u), updatedAt: online(u) === '1' ? now() : u.lastSeen, createdAt: u.createdAt,
  };
  if (viewerId) {
    o.isUserFavourited = setOf(S.favUsers, viewerId).has(u.id) ? '1' : '0';
    o.isBlocked = isBlocked(viewerId, u.id) ? '1' : '0';
  }
  return o;
}
function memberOut(u, adminId) {
  return { id: u.id, name: u.name, status: u.status, isAdmin: u.id === adminId ? '1' : '0', profile: '', profileUrl: absUrl(u) };
}

function msgOut(m) {
  const sender = user(m.senderId);
  let isDelivered = m.isDelivered;
  if (m.kind === 'group') {
    const g = S.groups.get(m.chatId);
    const others = g ? g.members.filter((x) => x !== m.senderId) : [];
    isDelivered = others.length && others.every((x) => m.readBy.has(x)) ? '1' : '0';
  } else if (m.kind === 'broadcast') {
    isDelivered = m.copies.length && m.copies.every((id) => !S.msgs.has(id) || S.msgs.get(id).isDelivered === '1') ? '1' : '0';
  }
  return {
    id: m.id, chatId: m.chatId, senderId: m.senderId, receiverId: m.receiverId, name: sender ? sender.name : '',
    message: m.message, postType: m.postType, photo: m.photo, latitude: m.latitude, longitude: m.longitude,
    address: m.address, createdAt: m.createdAt, timeAgo: timeAgo(m.createdAt), isDelivered,
    isEdited: sender ? !!sender.photo : false, isThemeUpdated: m.isThemeUpdated, chatType: m.kind === 'group' ? 'group' : m.kind,
  };
}
/** Last message of a conversation, or an empty one (the app dereferences `chat` on every row). */
const lastChat = (list, chatId, createdAt) => (list.length ? msgOut(list[list.length - 1])
  : { message: '', postType: 'text', createdAt, timeAgo: '', chatId, id: '', senderId: '', photo: '' });

function groupInfoOut(g, viewerId) {
  const admin = user(g.adminId);
  return {
    id: g.id, adminId: g.adminId, groupName: g.groupName, groupPhoto: g.groupPhoto, type: g.type, groupType: g.groupType,
    name: admin ? admin.name : '', isEdited: false, createdAt: g.createdAt, updatedAt: g.updatedAt,
    unReadMessage: viewerId ? conv(g.id).filter((m) => m.senderId !== viewerId && !m.readBy.has(viewerId)).length : 0,
    isGroupFavourited: viewerId && setOf(S.favGroups, viewerId).has(g.id) ? '1' : '0',
    isMember: viewerId && g.members.includes(viewerId) ? '1' : '0',
  };
}
const groupMembersOut = (g) => g.members.map(user).filter(Boolean).map((u) => memberOut(u, g.adminId))
  .sort((a, b) => Number(b.isAdmin) - Number(a.isAdmin));

function backgroundOut(g) {
  const bg = g.background;
  return {
    groupBackgroundType: bg.type, groupBackgroundId: bg.id,
    backgroundImage: bg.type === 'image' ? bg.file : '',
    backgroundWatermark: bg.type === 'watermark' ? bg.file : '',
    backgroundColorCode: bg.type === 'color' ? bg.colorCode : DEFAULT_COLOUR,
  };
}

/* ------------------------------------------------------------------ messages */

const conv = (chatId) => (S.convs.has(chatId) ? S.convs.get(chatId) : S.convs.set(chatId, []).get(chatId));
const visible = (chatId, uid) => conv(chatId).filter((m) => !m.hiddenFor.has(uid));

function addMessage(kind, chatId, senderId, receiverId, d, extra) {
  const m = Object.assign({
    id: nextId('m'), kind, chatId, senderId, receiverId,
    message: str(d.message), postType: str(d.postType) || 'text', photo: '',
    latitude: str(d.latitude), longitude: str(d.longitude), address: str(d.address),
    createdAt: now(), isDelivered: '0', isRead: false, isThemeUpdated: '0',
    hiddenFor: new Set(), readBy: new Set([senderId]), copies: [],
  }, extra || {});
  conv(chatId).push(m);
  S.msgs.set(m.id, m);
  return m;
}
/** Builds one message per image (or one text/location message). Returns [] on bad image data. */
function composeMessages(kind, chatId, senderId, receiverId, d) {
  if (lc(d.postType) === 'image' || str(d.photo)) {
    const files = savePhotos('chat', d.photo, kind);
    if (!files || !files.length) return null;
    return files.map((f) => addMessage(kind, chatId, senderId, receiverId, d, { photo: f, postType: 'image' }));
  }
  if (!str(d.message) && !(str(d.latitude) && str(d.longitude))) return [];
  return [addMessage(kind, chatId, senderId, receiverId, d)];
}

/* ------------------------------------------------------------------ sockets */

function emitTo(userId, event, payload) {
  const set = S.sockets.get(userId);
  if (!set) return 0;
  for (const s of set) s.emit(event, clean(payload));
  return set.size;
}
function bind(socket, uid) {
  if (!uid || !S.users.has(uid) || socket.uid === uid) return;
  unbind(socket);
  socket.uid = uid;
  setOf(S.sockets, uid).add(socket);
}
function unbind(socket) {
  const set = socket.uid && S.sockets.get(socket.uid);
  if (!set) return;
  set.delete(socket);
  if (!set.size) { S.sockets.delete(socket.uid); const u = user(socket.uid); if (u) u.lastSeen = now(); }
  socket.uid = '';
}
const SENDER_BOUND = new Set(['getSingleChatUserData', 'singleChatSend']);
const RECEIVER_BOUND = new Set(['singleChatDeliverByReceiver', 'singleChatInScreen', 'groupChatInScreen']);
function ownId(event, d) {
  if (SENDER_BOUND.has(event)) return str(d.senderId);
  if (RECEIVER_BOUND.has(event)) return str(d.receiverId);
  if (event === 'setTypingStatus') return str(d.groupId ? d.userId : d.senderId || d.userId);
  return str(d.userId);
}

const EV = {}; // socket event handlers: (data, socket) -> reply object

/* --- single chat --- */

EV.getAllSingleChat = (d) => {
  const me = user(d.userId);
  if (!me) return fail('Unknown user');
  const rows = [];
  for (const other of S.users.values()) {
    if (other.id === me.id) continue;
    const chatId = pairId(me.id, other.id);
    const list = visible(chatId, me.id);
    if (!list.length) continue;
    rows.push(Object.assign(userOut(other, me.id), {
      type: 'user', chatId,
      unReadMessage: list.filter((m) => m.senderId === other.id && !m.isRead).length,
      chat: lastChat(list, chatId, now()), sortKey: list[list.length - 1].createdAt,
    }));
  }
  for (const b of S.broadcasts.values()) {
    if (b.adminId !== me.id) continue;
    const list = conv(b.id);
    rows.push({
      id: b.id, name: b.groupName, type: 'broadcast', status: `${b.members.length} recipients`, unReadMessage: 0,
      isUserFavourited: '0', isBlocked: '0', isEdited: false, profile: '', profileUrl: '', countryCode: '', mobile: '',
      isOnline: '0', updatedAt: b.updatedAt, chatId: b.id, chat: lastChat(list, b.id, b.createdAt),
      sortKey: list.length ? list[list.length - 1].createdAt : b.createdAt,
    });
  }
  rows.sort((a, b) => b.sortKey - a.sortKey);
  rows.forEach((r) => delete r.sortKey);
  return ok('Chat list', { singleChat: rows });
};

EV.getSingleChatUserData = (d) => {
  const me = user(d.senderId);
  const other = user(d.receiverId);
  if (!me) return fail('Unknown user');
  if (!other) return fail('Not a user chat');
  const chatId = pairId(me.id, other.id);
  const list = visible(chatId, me.id);
  for (const m of conv(chatId)) if (m.senderId === other.id) { m.isRead = true; m.isDelivered = '1'; }
  return ok('Chat history', Object.assign(userOut(other, me.id), { chatId, chat: list.map(msgOut) }));
};

EV.singleChatSend = (d) => {
  const me = user(d.senderId);
  const other = user(d.receiverId);
  if (!me) return fail('Unknown sender');
  if (!other) return fail('Unknown receiver');
  if (isBlocked(me.id, other.id)) return fail(`You blocked ${other.name}. Unblock to send a message.`);
  if (isBlocked(other.id, me.id)) return fail(`You cannot send messages to ${other.name}.`);
  const made = composeMessages('single', pairId(me.id, other.id), me.id, other.id, d);
  if (made === null) return fail('Invalid image data');
  if (!made.length) return fail('Empty message');
  if (other.id !== me.id) for (const m of made) emitTo(other.id, 'singleChatRecive', ok('New message', msgOut(m)));
  return ok('Message sent', msgOut(made[made.length - 1]));
};

EV.singleChatDeliverByReceiver = (d) => {
  const sender = user(d.senderId);
  const me = user(d.receiverId);
  if (!sender || !me) return fail('Unknown user');
  const chatId = pairId(sender.id, me.id);
  for (const m of conv(chatId)) if (m.senderId === sender.id) m.isDelivered = '1';
  const result = { chatId, senderId: sender.id, receiverId: me.id };
  if (sender.id !== me.id) emitTo(sender.id, 'singleChatSenderGetConfirmation', ok('Message delivered', result));
  return ok('Delivered', result);
};

EV.singleChatInScreen = (d) => {
  const sender = user(d.senderId);
  const me = user(d.receiverId);
  if (!sender || !me) return fail('Unknown user');
  const chatId = pairId(sender.id, me.id);
  for (const m of conv(chatId)) if (m.senderId === sender.id) { m.isRead = true; m.isDelivered = '1'; }
  return ok('Read', { chatId, senderId: sender.id, receiverId: me.id });
};

EV.groupChatInScreen = (d) => {
  const me = user(d.receiverId);
  const g = S.groups.get(str(d.chatId)) || S.groups.get(str(d.groupId));
  if (!me || !g) return fail('Unknown group');
  for (const m of conv(g.id)) m.readBy.add(me.id);
  return ok('Read', { chatId: g.id, senderId: str(d.senderId), receiverId: me.id });
};

EV.setTypingStatus = (d, socket) => {
  const typing = str(d.typingStatus) === '1';
  const g = str(d.groupId) ? S.groups.get(str(d.groupId)) : null;
  const me = user(str(d.groupId) ? d.userId : d.senderId);
  if (!me) return fail('Unknown user');
  const result = {
    name: me.name, id: me.id, socketId: socket.id, status: typing ? 'typing...' : '', isEdited: !!me.photo,
    typingStatus: typing ? '1' : '0', senderId: g ? g.id : me.id, groupId: g ? g.id : '',
  };
  if (str(d.groupId)) {
    if (!g || !g.members.includes(me.id)) return fail('Unknown group');
    for (const uid of g.members) if (uid !== me.id) emitTo(uid, 'getTypingStatus', ok('Typing status', result));
  } else {
    const other = user(d.receiverId);
    if (!other) return fail('Unknown receiver');
    if (other.id !== me.id && !isBlocked(other.id, me.id)) emitTo(other.id, 'getTypingStatus', ok('Typing status', result));
  }
  return ok('Typing status sent', result);
};

EV.clearSingleChat = (d) => {
  const me = user(d.userId);
  const chatId = str(d.chatId);
  if (!me) return fail('Unknown user');
  if (!chatId || !S.convs.has(chatId) || !chatId.split('_').includes(me.id)) return fail('Nothing to clear');
  for (const m of conv(chatId)) m.hiddenFor.add(me.id);
  return ok('Chat cleared', { chatId });
};

EV.deleteSelectedChat = (d) => {
  const me = user(d.userId);
  if (!me) return fail('Unknown user');
  const ids = idList(d.chatId).filter((id) => {
    const m = S.msgs.get(id);
    return m && (m.senderId === me.id || m.receiverId === me.id);
  });
  if (!ids.length) return fail('No messages to delete');
  for (const id of ids) S.msgs.get(id).hiddenFor.add(me.id);
  return ok(ids.length === 1 ? 'Message deleted' : `${ids.length} messages deleted`, { deleted: ids });
};

EV.blockUnblockUser = (d) => {
  const me = user(d.userId);
  const other = user(d.blockedUserId);
  if (!me || !other) return fail('Unknown user');
  if (me.id === other.id) return fail('You cannot block yourself');
  const block = lc(d.type) !== 'unblock';
  if (block) setOf(S.blocks, me.id).add(other.id); else setOf(S.blocks, me.id).delete(other.id);
  return ok(block ? `${other.name} blocked` : `${other.name} unblocked`,
    { isBlocked: block ? '1' : '0', userId: me.id, blockedUserId: other.id });
};

EV.getUserProfile = (d) => {
  const me = user(d.userId);
  const u = user(d.profileId);
  if (!me) return fail('Unknown user');
  if (!u) return fail('No such user');
  // MyProfileActivity and the chat header load this profileUrl verbatim: absolute.
  return ok('User profile', Object.assign(userOut(u, me.id), { profileUrl: absUrl(u) }));
};

/* --- groups --- */

function groupFor(d, mustBeMember) {
  const me = user(d.userId);
  const g = S.groups.get(str(d.groupId));
  if (!me) return [null, null, fail('Unknown user')];
  if (!g) return [me, null, fail('Group not found')];
  if (mustBeMember && !g.members.includes(me.id)) return [me, g, fail('You are not a member of this group')];
  return [me, g, null];
}

EV.getAllGroupChat = (d) => {
  const me = user(d.userId);
  if (!me) return fail('Unknown user');
  const rows = [...S.groups.values()].filter((g) => g.members.includes(me.id)).map((g) => {
    const list = conv(g.id);
    return { members: groupMembersOut(g), groupInfo: groupInfoOut(g, me.id), chat: lastChat(list, g.id, g.createdAt),
      sortKey: list.length ? list[list.length - 1].createdAt : g.createdAt };
  }).sort((a, b) => b.sortKey - a.sortKey);
  rows.forEach((r) => delete r.sortKey);
  return ok('Group list', rows);
};

EV.getGroupChatUserData = (d) => {
  const [me, g, err] = groupFor(d, true);
  if (err) return err;
  const list = conv(g.id);
  const out = list.map(msgOut);
  for (const m of list) m.readBy.add(me.id);
  return ok('Group chat', { groupBackgroundInfo: backgroundOut(g), groupData: out, groupInfo: groupInfoOut(g, me.id), members: groupMembersOut(g) });
};

EV.groupChatSend = (d) => {
  const [me, g, err] = groupFor(d, true);
  if (err) return err;
  const made = composeMessages('group', g.id, me.id, g.id, d);
  if (made === null) return fail('Invalid image data');
  if (!made.length) return fail('Empty message');
  g.updatedAt = now();
  for (const m of made) for (const uid of g.members) if (uid !== me.id) emitTo(uid, 'groupChatRecive', ok('New group message', msgOut(m)));
  return ok('Message sent', msgOut(made[made.length - 1]));
};

EV.searchChatGroup = (d) => {
  const me = user(d.userId);
  if (!me) return fail('Unknown user');
  const q = lc(d.search);
  if (!q) return ok('No search text', []);
  const rows = [...S.groups.values()]
    .filter((g) => lc(g.groupName).includes(q) && (g.groupType === 'public' || g.members.includes(me.id)))
    .map((g) => groupInfoOut(g, me.id));
  return ok(rows.length ? `${rows.length} groups found` : 'No groups found', rows);
};

EV.joinGroup = (d) => {
  const [me, g, err] = groupFor(d, false);
  if (err) return err;
  if (g.members.includes(me.id)) return fail('Already a member');
  if (g.groupType !== 'public') return fail('This group is private');
  // "1" makes the app show the group's terms dialog before it emits acceptGroupTerms.
  return ok('Accept the group terms to join', { groupId: g.id, groupName: g.groupName, isTermAccepted: '1', terms: g.terms });
};

EV.acceptGroupTerms = (d) => {
  const [me, g, err] = groupFor(d, false);
  if (err) return err;
  if (g.members.includes(me.id)) return fail('Already a member');
  if (g.groupType !== 'public') return fail('This group is private');
  g.members.push(me.id);
  g.updatedAt = now();
  return ok(`You joined ${g.groupName}`, Object.assign(groupInfoOut(g, me.id), { isTermAccepted: '1' }));
};

EV.createGroup = (d) => {
  const me = user(d.userId);
  if (!me) return fail('Unknown user');
  const groupName = str(d.groupName);
  if (!groupName) return fail('Group name is required');
  const members = uniq([me.id, ...idList(d.memberIds).filter((id) => S.users.has(id))]);
  let groupPhoto = '';
  if (str(d.groupPhoto)) {
    const files = savePhotos('chat', d.groupPhoto, 'group');
    if (!files) return fail('Invalid image data');
    groupPhoto = files[0] || '';
  }
  const g = {
    id: nextId('g'), adminId: me.id, groupName, groupPhoto, type: 'group', members,
    groupType: lc(d.groupType) === 'private' ? 'private' : 'public', // the app's own form creates public groups
    terms: 'Be respectful. No spam.', createdAt: now(), updatedAt: now(), uploads: [],
    background: { type: 'color', id: CATALOGUE.color[0].id, colorCode: CATALOGUE.color[0].colorCode, file: '' },
  };
  S.groups.set(g.id, g);
  return ok('Group created', groupInfoOut(g, me.id));
};

EV.getUserList = (d) => {
  const me = user(d.userId);
  if (!me) return fail('Unknown user');
  return ok('User list', [...S.users.values()].filter((u) => u.id !== me.id).map((u) => userOut(u, me.id)));
};

EV.updateGroupInfo = (d) => {
  const [me, g, err] = groupFor(d, true);
  if (err) return err;
  if (g.adminId !== me.id) return fail('Only the admin can change the group');
  if (lc(d.type) === 'image') {
    const files = savePhotos('chat', d.groupPhoto, 'group');
    if (!files || !files.length) return fail('Invalid image data');
    g.groupPhoto = files[0];
  } else {
    if (!str(d.groupName)) return fail('Group name is required');
    g.groupName = str(d.groupName);
  }
  g.updatedAt = now();
  return ok(lc(d.type) === 'image' ? 'Group photo updated' : 'Group name updated', groupInfoOut(g, me.id));
};

EV.getGroupMembers = (d) => {
  const [me, g, err] = groupFor(d, false);
  if (err) return err;
  return ok('Group members', { members: groupMembersOut(g), groupInfo: groupInfoOut(g, me.id) });
};

EV.addGroupMember = (d) => {
  const [me, g, err] = groupFor(d, true);
  if (err) return err;
  const m = user(d.memberId);
  if (g.adminId !== me.id) return fail('Only the admin can add members');
  if (!m) return fail('Unknown user');
  if (g.members.includes(m.id)) return fail(`${m.name} is already a member`);
  g.members.push(m.id);
  g.updatedAt = now();
  return ok(`${m.name} added`, { members: groupMembersOut(g) });
};

EV.removeGroupMember = (d) => {
  const [me, g, err] = groupFor(d, true);
  if (err) return err;
  const m = user(d.memberId);
  if (g.adminId !== me.id) return fail('Only the admin can remove members');
  if (!m || !g.members.includes(m.id)) return fail('Not a member');
  if (m.id === g.adminId) return fail('The admin cannot be removed');
  g.members = g.members.filter((x) => x !== m.id);
  g.updatedAt = now();
  return ok(`${m.name} removed`, { members: groupMembersOut(g) });
};

function deleteGroup(g) {
  S.groups.delete(g.id);
  for (const m of conv(g.id)) S.msgs.delete(m.id);
  S.convs.delete(g.id);
  for (const set of S.favGroups.values()) set.delete(g.id);
}
EV.leftFromGroup = (d) => {
  const [me, g, err] = groupFor(d, true);
  if (err) return err;
  if (g.adminId === me.id) { deleteGroup(g); return ok('Group deleted', { groupId: g.id }); }
  g.members = g.members.filter((x) => x !== me.id);
  setOf(S.favGroups, me.id).delete(g.id);
  return ok(`You left ${g.groupName}`, { groupId: g.id });
};

EV.getGroupBackgroundInfo = (d) => {
  const [, g, err] = groupFor(d, true);
  if (err) return err;
  const bg = g.background;
  const sel = (type, id) => (bg.type === type && bg.id === id ? '1' : '0');
  return ok('Chat themes', {
    backgroundImage: [...CATALOGUE.image, ...g.uploads].map((i) => ({ id: i.id, name: i.name, isSelected: sel('image', i.id) })),
    backgroundColor: CATALOGUE.color.map((c) => ({ id: c.id, colorCode: c.colorCode, isSelected: sel('color', c.id) })),
    backgroundWatermark: CATALOGUE.watermark.map((w) => ({ id: w.id, name: w.name, isSelected: sel('watermark', w.id) })),
    groupBackgroundInfo: backgroundOut(g),
  });
};

function applyBackground(me, g, background) {
  g.background = background;
  g.updatedAt = now();
  addMessage('group', g.id, me.id, g.id, { message: `${me.name} changed the chat theme`, postType: 'text' }, { isThemeUpdated: '1' });
  const result = Object.assign({ groupId: g.id }, backgroundOut(g));
  for (const uid of g.members) if (uid !== me.id) emitTo(uid, 'updateGroupBackgroundInfo', ok('Chat theme changed', result));
  return ok('Chat theme updated', result);
}
EV.setGroupBackgroundInfo = (d) => {
  const [me, g, err] = groupFor(d, true);
  if (err) return err;
  const type = lc(d.groupBackgroundType).replace(/^background/, '').replace(/^colou?r$/, 'color');
  const id = str(d.groupBackgroundId);
  if (type === 'color') {
    const c = CATALOGUE.color.find((x) => x.id === id);
    if (!c) return fail('Unknown colour');
    return applyBackground(me, g, { type, id, colorCode: c.colorCode, file: '' });
  }
  const item = (type === 'image' ? [...CATALOGUE.image, ...g.uploads] : type === 'watermark' ? CATALOGUE.watermark : [])
    .find((x) => x.id === id);
  if (!item) return fail('Unknown theme');
  return applyBackground(me, g, { type, id, colorCode: DEFAULT_COLOUR, file: item.name });
};

EV.uploadGroupBackgroundImage = (d) => {
  const [me, g, err] = groupFor(d, true);
  if (err) return err;
  const type = lc(d.type) === 'watermark' ? 'watermark' : 'image';
  const files = savePhotos(type === 'image' ? 'groupBackgroundImage' : 'watermark', d.photo, g.id);
  if (!files || !files.length) return fail('Invalid image data');
  const item = { id: `${g.id}_bg${g.uploads.length + 1}`, name: files[0] };
  if (type === 'image') g.uploads.push(item);
  return applyBackground(me, g, { type, id: item.id, colorCode: DEFAULT_COLOUR, file: item.name });
};

/* --- broadcast lists --- */

function broadcastFor(d) {
  const me = user(d.userId);
  const b = S.broadcasts.get(str(d.broadcastId));
  if (!me) return [null, null, fail('Unknown user')];
  if (!b || b.adminId !== me.id) return [me, null, fail('Broadcast list not found')];
  return [me, b, null];
}
const broadcastInfoOut = (b) => ({
  id: b.id, adminId: b.adminId, groupName: b.groupName, groupPhoto: '', type: 'broadcast',
  createdAt: b.createdAt, updatedAt: b.updatedAt,
});
const broadcastMembersOut = (b) => [b.adminId, ...b.members].map(user).filter(Boolean).map((u) => memberOut(u, b.adminId));

EV.createBroadcastList = (d) => {
  const me = user(d.userId);
  if (!me) return fail('Unknown user');
  const members = idList(d.memberIds).filter((id) => id !== me.id && S.users.has(id));
  if (!members.length) return fail('Select at least one recipient');
  const b = { id: nextId('b'), adminId: me.id, groupName: str(d.broadcastName) || `${members.length} recipients`,
    members, createdAt: now(), updatedAt: now() };
  S.broadcasts.set(b.id, b);
  return ok('Broadcast list created', Object.assign(broadcastInfoOut(b), { members: broadcastMembersOut(b) }));
};

EV.broadcastSend = (d) => {
  const [me, b, err] = broadcastFor(d);
  if (err) return err;
  const made = composeMessages('broadcast', b.id, me.id, b.id, d);
  if (made === null) return fail('Invalid image data');
  if (!made.length) return fail('Empty message');
  for (const bm of made) {
    for (const uid of b.members) {
      if (isBlocked(uid, me.id) || isBlocked(me.id, uid) || !S.users.has(uid)) continue;
      const m = addMessage('single', pairId(me.id, uid), me.id, uid, bm, { photo: bm.photo, postType: bm.postType, createdAt: bm.createdAt });
      bm.copies.push(m.id);
      emitTo(uid, 'singleChatRecive', ok('New message', msgOut(m)));
    }
  }
  b.updatedAt = now();
  return ok('Broadcast sent', msgOut(made[made.length - 1]));
};

EV.broadcastDetail = (d) => {
  const [, b, err] = broadcastFor(d);
  if (err) return err;
  return ok('Broadcast detail', {
    members: b.members.map(user).filter(Boolean).map((u) => memberOut(u, b.adminId)),
    broadcastInfo: broadcastInfoOut(b), chat: conv(b.id).map(msgOut),
  });
};

EV.getBroadcastMembers = (d) => {
  const [, b, err] = broadcastFor(d);
  if (err) return err;
  return ok('Broadcast members', { members: broadcastMembersOut(b), broadcastInfo: broadcastInfoOut(b) });
};

EV.broadcastRename = (d) => {
  const [, b, err] = broadcastFor(d);
  if (err) return err;
  if (!str(d.broadcastName)) return fail('Name is required');
  b.groupName = str(d.broadcastName);
  b.updatedAt = now();
  return ok('Broadcast list renamed', broadcastInfoOut(b));
};

EV.broadcastAddMember = (d) => {
  const [me, b, err] = broadcastFor(d);
  if (err) return err;
  const m = user(d.memberId);
  if (!m || m.id === me.id) return fail('Unknown user');
  if (b.members.includes(m.id)) return fail(`${m.name} is already a recipient`);
  b.members.push(m.id);
  b.updatedAt = now();
  return ok(`${m.name} added`, { members: broadcastMembersOut(b) });
};

EV.broadcastRemoveMember = (d) => {
  const [, b, err] = broadcastFor(d);
  if (err) return err;
  const m = user(d.memberId);
  if (!m || !b.members.includes(m.id)) return fail('Not a recipient');
  b.members = b.members.filter((x) => x !== m.id);
  b.updatedAt = now();
  return ok(`${m.name} removed`, { members: broadcastMembersOut(b) });
};

EV.removeBroadcastList = (d) => {
  const [, b, err] = broadcastFor(d);
  if (err) return err;
  S.broadcasts.delete(b.id);
  for (const m of conv(b.id)) S.msgs.delete(m.id);
  S.convs.delete(b.id);
  return ok('Broadcast list deleted', { broadcastId: b.id });
};

/* ------------------------------------------------------------------ REST */

/** Full international digits of a number given with or without its country code. */
function fullNumber(cc, mobile) {
  const m = digits(mobile);
  const c = digits(cc);
  if (str(mobile).startsWith('+') || !c) return m;
  return m.startsWith(c) && m.length > 10 ? m : c + m;
}
/** True when two digit strings are the same number, one possibly lacking the country code. */
function sameNumber(a, b) {
  if (!a || !b) return false;
  if (a === b) return true;
  const [s, l] = a.length < b.length ? [a, b] : [b, a];
  return s.length >= 7 && l.endsWith(s.replace(/^0+/, ''));
}
const findByNumber = (cc, mobile) => {
  const n = fullNumber(cc, mobile);
  return [...S.users.values()].find((u) => u.fullNumber === n) ||
    [...S.users.values()].find((u) => sameNumber(u.fullNumber, n) || sameNumber(digits(u.mobile), digits(mobile)));
};

const API = {}; // REST handlers: (fields, files) -> reply object

API.register = (f) => {
  const name = str(f.name || f.fullname || f.fullName);
  const email = lc(f.email);
  const mobile = str(f.mobile || f.phone || f.phoneNumber);
  const countryCode = str(f.countryCode);
  if (!name || !email || !mobile) return fail('Name, email and mobile are required');
  if ([...S.users.values()].some((u) => u.email === email)) return fail('This email is already registered');
  const number = fullNumber(countryCode, mobile);
  if ([...S.users.values()].some((u) => u.fullNumber === number)) return fail('This mobile number is already registered');
  const u = {
    id: nextId('u'), name, email, username: lc(f.username) || email.split('@')[0], password: str(f.password),
    mobile, countryCode, fullNumber: number, status: str(f.status) || 'Hey there! I am using Call a Com.',
    photo: '', lat: null, lng: null, otp: '', createdAt: now(), lastSeen: now(),
  };
  S.users.set(u.id, u);
  return ok('Account created', userOut(u));
};

API.login = (f) => {
  if (!str(f.mobile)) return fail('Mobile number is required');
  const u = findByNumber(f.countryCode, f.mobile);
  if (!u) return fail('This mobile number is not registered');
  u.otp = String(crypto.randomInt(0, 1000000)).padStart(6, '0');
  return ok('OTP sent', Object.assign(userOut(u), { otp: u.otp }));
};

API.getUserUpdate = (f, files) => {
  const u = user(f.userId);
  if (!u) return fail('Unknown user');
  const file = files.find((x) => x.name === 'profile' && x.data.length) || files.find((x) => x.data.length);
  // With no new image the app's file slot may carry the old profileUrl as text: keep the photo.
  const textOnly = file && file.data.length < 4096 && /^[\x20-\x7e]*$/.test(file.data.toString('latin1'));
  if (file && !textOnly) {
    const saved = saveImage('profile', file.data, u.id);
    if (!saved) return fail('The profile photo is not a JPEG or PNG image');
    u.photo = saved;
  }
  if (str(f.name)) u.name = str(f.name);
  if (str(f.status)) u.status = str(f.status);
  return ok('Profile updated', Object.assign(userOut(u), { googleId: '' }));
};

function favUser(f) {
  const me = user(f.userId);
  const other = user(f.favToId);
  if (!me || !other) return fail('Unknown user');
  const add = str(f.favType) === '1';
  if (add) setOf(S.favUsers, me.id).add(other.id); else setOf(S.favUsers, me.id).delete(other.id);
  return ok(add ? `${other.name} added to favourites` : `${other.name} removed from favourites`,
    { isUserFavourited: add ? '1' : '0', favToId: other.id, userId: me.id });
}
API.addRemoveFavouriteUser = favUser;

API.addRemoveFavouriteGroup = (f) => {
  const me = user(f.userId);
  const g = S.groups.get(str(f.groupId));
  if (!me) return fail('Unknown user');
  if (!g) return fail('Group not found');
  const add = str(f.favType) === '1';
  if (add && !g.members.includes(me.id)) return fail('You are not a member of this group');
  if (add) setOf(S.favGroups, me.id).add(g.id); else setOf(S.favGroups, me.id).delete(g.id);
  return ok(add ? `${g.groupName} added to favourites` : `${g.groupName} removed from favourites`,
    { isGroupFavourited: add ? '1' : '0', groupId: g.id, userId: me.id });
};

API.favouriteUserList = (f) => {
  const me = user(f.userId);
  if (!me) return fail('Unknown user');
  return ok('Favourite users', [...setOf(S.favUsers, me.id)].map(user).filter(Boolean).map((u) => userOut(u, me.id)));
};

API.favouriteGroupList = (f) => {
  const me = user(f.userId);
  if (!me) return fail('Unknown user');
  return ok('Favourite groups', [...setOf(S.favGroups, me.id)].map((id) => S.groups.get(id)).filter(Boolean).map((g) => groupInfoOut(g, me.id)));
};

API.userSearch = (f) => {
  const type = lc(f.type);
  const all = [...S.users.values()];
  let found;
  if (type === 'geolocation') {
    const lat = parseFloat(f.latitude);
    const lng = parseFloat(f.longitude);
    if (!Number.isFinite(lat) || !Number.isFinite(lng)) return fail('Your location is not known yet');
    const km = str(f.kilimeter || f.kilometer) === '' ? Infinity : parseFloat(f.kilimeter || f.kilometer);
    found = all.filter((u) => u.lat !== null)
      .map((u) => ({ u, dist: haversineKm(lat, lng, u.lat, u.lng) }))
      .filter((x) => !(x.dist > km)).sort((a, b) => a.dist - b.dist)
      .map((x) => Object.assign(userOut(x.u), { distance: x.dist.toFixed(2) }));
  } else {
    const q = lc(f.search);
    if (!q) return ok('Enter a search text', []);
    const test = {
      fullname: (u) => lc(u.name).includes(q),
      username: (u) => lc(u.username).includes(q) || lc(u.email).includes(q),
      mobile: (u) => digits(q) !== '' && (u.fullNumber.includes(digits(q)) || sameNumber(u.fullNumber, digits(q))),
    }[type];
    if (!test) return fail('Unknown search type');
    found = all.filter(test).map((u) => userOut(u));
  }
  return ok(found.length ? `${found.length} users found` : 'No users found', found);
};

const NUMBER_KEYS = ['contactNumber', 'ContactNumber', 'number', 'Number', 'mobile', 'phone', 'phoneNumber', 'phone_number', 'contactPhone'];
API.syncContactList = (f) => {
  const me = user(f.userId);
  if (!me) return fail('Unknown user');
  let contacts;
  try { contacts = JSON.parse(str(f.contacts) || '[]'); } catch (e) { return fail('contacts is not a JSON array'); }
  if (!Array.isArray(contacts)) contacts = [contacts];
  const exist = new Map();
  const nonExist = [];
  for (const c of contacts) {
    const raw = typeof c === 'object' && c ? (NUMBER_KEYS.map((k) => c[k]).find((v) => str(v))
      || Object.entries(c).find(([k, v]) => /number|mobile|phone/i.test(k) && str(v))?.[1]) : c;
    const n = digits(raw);
    const u = n && [...S.users.values()].find((x) => x.id !== me.id && (sameNumber(x.fullNumber, n) || sameNumber(digits(x.mobile), n)));
    if (u) {
      if (!exist.has(u.id)) exist.set(u.id, Object.assign(userOut(u, me.id), { contactName: str(c && (c.contactName || c.ContactName || c.name)) }));
    } else nonExist.push(c);
  }
  return ok(`${exist.size} contacts use the app`, { existUser: [...exist.values()], nonExistUser: nonExist });
};

API.getAllUserData = (f) => {
  const me = user(f.userId);
  return ok('User list', [...S.users.values()].filter((u) => !me || u.id !== me.id).map((u) => userOut(u, me && me.id)));
};

API.userlatlongupdate = (f) => {
  const u = user(f.userId);
  const lat = parseFloat(f.latitude);
  const lng = parseFloat(f.longitude);
  if (!u) return fail('Unknown user');
  if (!Number.isFinite(lat) || !Number.isFinite(lng) || Math.abs(lat) > 90 || Math.abs(lng) > 180) return fail('Invalid location');
  u.lat = lat;
  u.lng = lng;
  return ok('Location updated', { userId: u.id, latitude: String(lat), longitude: String(lng) });
};

/* ------------------------------------------------------------------ HTTP */

const MIME = { png: 'image/png', jpg: 'image/jpeg', jpeg: 'image/jpeg', gif: 'image/gif', webp: 'image/webp' };

function readBody(req, limit = 50 * 1024 * 1024) {
  return new Promise((resolve, reject) => {
    const parts = [];
    let size = 0;
    req.on('data', (c) => { size += c.length; if (size > limit) { reject(new Error('Body too large')); req.destroy(); } else parts.push(c); });
    req.on('end', () => resolve(Buffer.concat(parts)));
    req.on('error', reject);
  });
}

/** Minimal multipart parser, used if the platform's FormData parser refuses the body. */
function parseMultipartByHand(body, contentType) {
  const m = /boundary=(?:"([^"]+)"|([^;]+))/i.exec(contentType);
  const fields = {};
  const files = [];
  if (!m) return { fields, files };
  const delim = Buffer.from(`--${m[1] || m[2]}`);
  let pos = body.indexOf(delim);
  while (pos >= 0) {
    const start = pos + delim.length;
    if (body.slice(start, start + 2).toString() === '--') break;
    const next = body.indexOf(delim, start);
    if (next < 0) break;
    const part = body.slice(start + 2, next - 2); // skip CRLF after delimiter and before next one
    const headEnd = part.indexOf('\r\n\r\n');
    if (headEnd >= 0) {
      const head = part.slice(0, headEnd).toString();
      const data = part.slice(headEnd + 4);
      const name = (/name="([^"]*)"/i.exec(head) || [])[1] || '';
      const filename = /filename="([^"]*)"/i.exec(head);
      if (filename) files.push({ name, filename: filename[1], data });
      else fields[name] = data.toString('utf8');
    }
    pos = next;
  }
  return { fields, files };
}

async function parseForm(req, body) {
  const type = str(req.headers['content-type']);
  const fields = {};
  const files = [];
  if (/multipart\/form-data/i.test(type)) {
    try {
      const fd = await new Response(body, { headers: { 'content-type': type } }).formData();
      for (const [k, v] of fd.entries()) {
        if (typeof v === 'string') fields[k] = v;
        else files.push({ name: k, filename: v.name, data: Buffer.from(await v.arrayBuffer()) });
      }
    } catch (e) {
      return parseMultipartByHand(body, type);
    }
  } else if (/json/i.test(type)) {
    try { Object.assign(fields, JSON.parse(body.toString('utf8') || '{}')); } catch (e) { /* ignore */ }
  } else {
    for (const [k, v] of new URLSearchParams(body.toString('utf8'))) fields[k] = v;
  }
  return { fields, files };
}

function send(res, code, type, data) {
  res.writeHead(code, { 'Content-Type': type, 'Content-Length': Buffer.byteLength(data) });
  res.end(data);
}

async function handle(req, res) {
  let p = req.url;
  try {
    const url = new URL(req.url, 'http://localhost');
    p = decodeURIComponent(url.pathname);
    let m;
    if ((m = /^\/rest-api\/v1\/user\/([A-Za-z]+)\/?$/.exec(p))) {
      const body = req.method === 'POST' ? await readBody(req) : Buffer.alloc(0);
      const { fields, files } = await parseForm(req, body);
      for (const [k, v] of url.searchParams) if (!(k in fields)) fields[k] = v;
      const fn = Object.prototype.hasOwnProperty.call(API, m[1]) ? API[m[1]] : null;
      let reply;
      try { reply = fn ? fn(fields, files) : fail(`Unknown API ${m[1]}`); } catch (e) { log('REST error', m[1], e); reply = fail(`Server error: ${e.message}`); }
      log('REST', m[1], fields.userId || fields.mobile || '', reply.status, reply.message);
      return send(res, 200, 'application/json; charset=utf-8', JSON.stringify(clean(reply)));
    }
    if (req.method === 'GET' && (m = /^\/assets\/uploads\/([A-Za-z]+)\/([^/]+)$/.exec(p))) {
      const file = path.join(UPLOADS, m[1], path.basename(m[2]));
      if (FOLDERS.includes(m[1]) && !m[2].startsWith('.') && fs.existsSync(file) && fs.statSync(file).isFile()) {
        return send(res, 200, MIME[path.extname(file).slice(1).toLowerCase()] || 'application/octet-stream', fs.readFileSync(file));
      }
      return send(res, 404, 'text/plain', 'Not found');
    }
    if (req.method === 'GET' && /^\/maps\/api\/staticmap/.test(p)) {
      const [w, h] = (/^(\d+)x(\d+)$/.exec(url.searchParams.get('size') || '') || [0, 256, 256]).slice(1).map((n) => Math.min(640, Math.max(1, Number(n))));
      return send(res, 200, 'image/png', solidPng(w, h, '#DDE6D5'));
    }
    if (req.method === 'GET' && p === '/') {
      return send(res, 200, 'text/plain', `chat stand-in server: ${S.users.size} users, ${S.groups.size} groups\n`);
    }
    return send(res, 404, 'text/plain', 'Not found');
  } catch (e) {
    log('HTTP error', p, e);
    return send(res, 200, 'application/json', JSON.stringify(fail(`Server error: ${e.message}`)));
  }
}

/* ------------------------------------------------------------------ start */

function seedFiles() {
  for (const f of FOLDERS) fs.mkdirSync(path.join(UPLOADS, f), { recursive: true });
  for (const i of CATALOGUE.image) fs.writeFileSync(path.join(UPLOADS, 'groupBackgroundImage', i.name), solidPng(360, 640, i.colour));
  for (const w of CATALOGUE.watermark) fs.writeFileSync(path.join(UPLOADS, 'watermark', w.name), solidPng(360, 640, w.colour));
}

function start() {
  seedFiles();
  const server = http.createServer(handle);
  const io = require('socket.io')(server, { serveClient: false, maxHttpBufferSize: 50e6, pingTimeout: 30000 });
  io.on('connection', (socket) => {
    socket.uid = '';
    log('socket connect', socket.id);
    for (const [event, fn] of Object.entries(EV)) {
      socket.on(event, (...args) => {
        const ack = typeof args[args.length - 1] === 'function' ? args.pop() : null;
        let d = args[0];
        if (typeof d === 'string') { try { d = JSON.parse(d); } catch (e) { d = {}; } }
        if (!d || typeof d !== 'object') d = {};
        bind(socket, ownId(event, d));
        let reply;
        try { reply = fn(d, socket); } catch (e) { log('socket error', event, e); reply = fail(`Server error: ${e.message}`); }
        log('socket', event, socket.uid || '-', reply.status, reply.message);
        if (ack) ack(clean(reply));
      });
    }
    socket.on('disconnect', () => { log('socket disconnect', socket.id, socket.uid || '-'); unbind(socket); });
  });
  server.listen(HTTP_PORT, () => log(`HTTP + socket.io listening on ${HTTP_PORT}`));
  if (fs.existsSync(HTTPS_PFX)) {
    https.createServer({ pfx: fs.readFileSync(HTTPS_PFX), passphrase: HTTPS_PASSPHRASE }, handle)
      .listen(HTTPS_PORT, () => log(`HTTPS listening on ${HTTPS_PORT}`));
  } else {
    log(`no ${HTTPS_PFX}: HTTPS not started (start.sh creates it)`);
  }
}

if (require.main === module) start();
module.exports = { start, solidPng, sameNumber, fullNumber, parseMultipartByHand };
