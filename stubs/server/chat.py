"""Chat: the session list, the emoji package, chat image and video uploads, the family's icon and
name, voice sharing, the assistant's photo upload; and over TCP (tcp.py) the chat packets.
Uploaded files (and voices) are kept in memory and served at the URLs handed back (core.keep_file);
a chat video's snapshot is its first frame. The emoticons' art is missing: each URL handed out
serves a one-colour PNG.

TCP type 122 (a chat: 2-byte big-endian JSON length, the JSON, then a voice's AMR bytes) is kept
in STATE['chat_messages'], acked to the sender (type 3 {id, url, type}; url is where a voice is
kept) and relayed to the other parents of the family (chat_type 1) or to to_id (chat_type 2);
an R1 takes what it is sent into its inbox (STATE['devices'][id]['inbox']). TCP type 35 (the
assistant chat) is acked and answered by the assistant.
Test paths: /test/chat/family plays the binding (a family with an R1 for a logged-in account);
/test/chat/say has a member (an R1 or a parent) send a chat to the app; /test/chat/refuse makes the
server refuse the next call of an upload path (code 500), as a busy server does."""
import json
import mimetypes
import struct
import time

import tcp
import core
from accounts import grey_png
from core import (STATE, ApiError, devices, families, family_of, new_device, new_user, next_id, route,
                  user_by_id, user_of)


def file_url(kind, name):
    return '%s://%s:%s/files/%s/%s' % (STATE['scheme'], STATE['host'], STATE['port'], kind, name)


def keep_file(kind, name, data):
    return core.keep_file('/files/%s/%s' % (kind, name), data,
                          mimetypes.guess_type(name)[0] or 'application/octet-stream')


@route('/test/chat/family')
def test_chat_family(p):
    """Test set-up only: a family for the account of `token` (a parent, permission 1,2) with one
    bound R1 (role_type 1, named `name`); with `parent`, another parent account (that mobile) joins."""
    u = user_of(p)
    fid = str(next_id())
    fam = {'family_id': fid, 'group_id': fid, 'name': p.get('family', 'home'), 'photo': '',
           'members': [], 'devices': []}
    families()[fid] = fam
    for mobile in [u['mobile']] + ([p['parent']] if p.get('parent') else []):
        m = new_user(mobile) if mobile != u['mobile'] else u
        m['family_id'] = fid
        m['timo_binded'] = 1
        m['profile_completed'] = 1
        m['name'] = m['name'] or 'parent%d' % m['user_id']
        fam['members'].append({'user_id': str(m['user_id']), 'name': m['name'], 'role_type': 2,
                               'role_name': 'dad' if m is u else 'mom', 'binded': '2',
                               'permission': '1,2', 'phone': mobile, 'photo': '', 'gender': '1'})
    did = str(next_id())
    fam['members'].append({'user_id': did, 'name': p.get('name', 'baby'), 'role_type': 1,
                           'role_name': p.get('name', 'baby'), 'binded': '1', 'permission': '',
                           'gender': '1', 'birthday': '2015-06-01', 'photo': '', 'timo_udid': 'R1-' + did})
    fam['devices'].append(did)
    new_device(user_id=did, family_id=fid, udid='R1-' + did, name=p.get('name', 'baby'))
    return {'family_id': fid, 'device_id': did,
            'parent_id': fam['members'][1]['user_id'] if p.get('parent') else ''}


@route('/chat/session/get.do')
def sessions(p):
    """The family's group chat and a two-person chat with each of its R1s."""
    u = user_of(p)
    fam = families().get(u.get('family_id'))
    if fam is None:
        return {'chat': []}
    chat = [{'chat_id': fam['family_id'], 'chattype': 1, 'name': fam['name'], 'photo': fam.get('photo', ''),
             'member': fam['members'], 'authorized': 1, 'user_auth': 1}]
    for m in fam['members']:
        if m['user_id'] in fam['devices']:
            chat.append({'chat_id': m['user_id'], 'chattype': 2, 'name': m['name'], 'role_name': m['role_name'],
                         'photo': m.get('photo', ''), 'member': [m], 'authorized': 1, 'user_auth': 1})
    return {'chat': chat}


# the app's emoji table keys an emoji by its id up to the last underscore (id_index), so ids are
# "<package>_<n>_1": that key is "<package>_<n>", one per emoji
EMOTICONS = [{'id': '1_%d_1' % i, 'index': i, 'tag': tag} for i, tag in enumerate(
    ['hello', 'happy', 'sad', 'angry', 'love', 'sleep', 'eat', 'play', 'bye'], 1)]


def emoticon(e):
    """Both URLs serve the one-colour PNG (Fresco reads the format from the bytes, not the name)."""
    return {'id': e['id'], 'index': e['index'], 'type': 1, 'tag': e['tag'],
            'url': core.keep_file('/files/emoticon/%s.gif' % e['id'], grey_png(), 'image/png'),
            'static_url': core.keep_file('/files/emoticon/%s.png' % e['id'], grey_png(), 'image/png')}


@route('/emoticon/package/info.do')
def emoticon_package(p):
    """The emoji package (one, version 1); a client that has that version gets no emoticons."""
    user_of(p)
    if p.get('version') == '1':
        return {'package_id': 1, 'version': 1, 'name': 'teemo', 'emoticons': []}
    return {'package_id': 1, 'version': 1, 'name': 'teemo', 'emoticons': [emoticon(e) for e in EMOTICONS]}


@route('/emoticon/get.do')
def emoticon_get(p):
    user_of(p)
    for e in EMOTICONS:
        if e['id'] == p.get('id'):
            return emoticon(e)
    raise ApiError(404, 'no such emoticon')


@route('/test/chat/refuse')
def test_chat_refuse(p):
    """Test only: the next `times` (1) calls of `path` answer code 500."""
    STATE.setdefault('refuse', {})[p['path']] = int(p.get('times', 1))
    return None


def refused(path):
    left = STATE.setdefault('refuse', {}).get(path, 0)
    if left > 0:
        STATE['refuse'][path] = left - 1
        raise ApiError(500, 'server busy')


@route('/chat/image/upload.do')
def chat_image_upload(p):
    user_of(p)
    refused('/chat/image/upload.do')
    data = p['_files'].get('file')
    if not data:
        raise ApiError(400, 'no file')
    image_id = 'img%d' % next_id()
    url = keep_file('chat', image_id + '.jpg', data)
    STATE.setdefault('chat_images', {})[image_id] = {'width': p.get('width'), 'height': p.get('height'), 'url': url}
    return {'image_id': image_id, 'origin_url': url, 'small_url': url + '?s', 'large_url': url + '?l',
            'size': len(data)}


def mp4_info(data):
    """(width, height, seconds) from the movie's first video track header and its movie header."""
    width = height = 0
    seconds = 0.0
    i = data.find(b'mvhd')
    if i > 0:
        v = data[i + 4]
        if v == 1:
            scale, dur = struct.unpack('>IQ', data[i + 24:i + 36])
        else:
            scale, dur = struct.unpack('>II', data[i + 16:i + 24])
        seconds = dur / float(scale) if scale else 0.0
    start = 0
    while True:
        i = data.find(b'tkhd', start)
        if i < 0:
            break
        end = i - 4 + (104 if data[i + 4] == 1 else 92)
        w, h = struct.unpack('>II', data[end - 8:end])
        if w and h:
            width, height = w >> 16, h >> 16
            break
        start = i + 4
    return width, height, seconds


@route('/video/upload.do')
def video_upload(p):
    """One block of a chunked chat video; the last block completes it."""
    user_of(p)
    parts = STATE.setdefault('video_parts', {}).setdefault(p['id'], {})
    parts[int(p['index'])] = p['_files'].get('file', b'')
    count = int(p['count'])
    if len(parts) < count:
        return {'id': p['id'], 'info': None, 'next_index': len(parts)}
    data = b''.join(parts[i] for i in range(count))
    width, height, seconds = mp4_info(data)
    url = keep_file('video', p['id'] + '.' + p.get('suffix', 'mp4'), data)
    snapshot = keep_file('video', p['id'] + '.' + p.get('suffix', 'mp4') + '.jpg', core.video_frame(data))
    return {'id': p['id'], 'next_index': count,
            'info': {'snapshot': snapshot, 'video_url': url, 'size': str(len(data)),
                     'width': str(width), 'height': str(height), 'duration': '%.1f' % seconds}}


@route('/family/photo/upload.do')
def family_photo_upload(p):
    u = user_of(p)
    data = p['_files'].get('file')
    if not data:
        raise ApiError(400, 'no file')
    url = keep_file('family', '%s_%d.jpg' % (u.get('family_id'), next_id()), data)
    return json.dumps({'100x100': url + '?100', '200x200': url + '?200'})


@route('/family/profile/update.do')
def family_profile_update(p):
    """Renames the family or sets its photo (the app sends the other one empty); neither is a bad
    request. The photo is what the app sends back: the upload's answer (sizes -> URL), as the
    session list and the members' photos carry it."""
    u = user_of(p)
    fam = core.family_by_id(p.get('family_id'))
    if fam is None or fam is not families().get(u.get('family_id')):
        raise ApiError(403, 'not your family')
    if not p.get('name', '').strip() and not p.get('photo'):
        raise ApiError(400, 'empty name')
    if p.get('name', '').strip():
        fam['name'] = p['name']
    if p.get('photo'):
        fam['photo'] = p['photo']
    return None


@route('/share/add.do')
def share_add(p):
    """A share page for the voices given in `urls` (JSON [{time, uid, url}])."""
    u = user_of(p)
    voices = json.loads(p['urls'])
    share_id = 'share%d' % next_id()
    STATE.setdefault('shares', {})[share_id] = {'user_id': u['user_id'], 'type': p.get('type'), 'voices': voices}
    return {'title': '%s shared %d voices' % (u['name'] or 'parent', len(voices)), 'desc': 'R1 voices',
            'content': 'R1 voices', 'url': file_url('share', share_id + '.html'),
            'pic_url': file_url('share', share_id + '.png'), 'music_url': voices[0]['url'] if voices else ''}


@route('/feedback/photoUpload.do')
def feedback_photo_upload(p):
    """A photo for the assistant chat; data is a JSON string with its small and large urls."""
    u = user_of(p)
    data = p['_files'].get('file')
    if not data:
        raise ApiError(400, 'no file')
    url = keep_file('feedback', 'feedback_%s_%d.jpg' % (u['user_id'], int(time.time() * 1000)), data)
    return json.dumps({'small': url + '?s', 'large': url})


def chat_packet(msg, voice=b''):
    body = json.dumps(msg).encode('utf-8')
    return struct.pack('>H', len(body)) + body + voice


@tcp.handler(122)
def chat_in(user_id, payload):
    n = struct.unpack('>H', payload[:2])[0]
    msg = json.loads(payload[2:2 + n].decode('utf-8'))
    voice = payload[2 + n:]
    url = keep_file('voice', msg['id'] + '.amr', voice) if voice else ''
    STATE.setdefault('chat_messages', []).append(dict(msg, voice=len(voice), url=url))
    tcp.send(user_id, 3, None, {'id': msg['id'], 'url': url, 'type': 122})
    if voice:
        msg['content']['url'] = url
    deliver(msg, chat_packet(msg, voice), user_id)


def deliver(msg, packet, sender):
    """To the other parents of the family (a group chat) or to to_id; an R1 keeps it."""
    fam = families().get((user_by_id(sender) or {}).get('family_id')) or {}
    if int(msg.get('chat_type', 0)) == 1:
        targets = [m['user_id'] for m in fam.get('members', []) if m['user_id'] != str(sender)]
    else:
        targets = [str(msg.get('to_id'))]
    for uid in targets:
        if uid in devices():
            devices()[uid].setdefault('inbox', []).append(msg)
        else:
            tcp.send(uid, 122, None, packet)


@tcp.handler(35)
def assistant_in(user_id, payload):
    msg = json.loads(payload.decode('utf-8'))
    STATE.setdefault('assistant_messages', []).append(dict(msg, user_id=user_id))
    tcp.send(user_id, 3, None, {'id': msg['id'], 'url': '', 'type': 35})
    tcp.send(user_id, 35, None, {'chat_type': 'feedback', 'content_type': 'text', 'from_user_id': '1',
                                 'content': 'received, we will answer soon', 'stamp': int(time.time() * 1000)})


# a second of silence as AMR-NB 4.75 (50 frames of 13 bytes), for a voice a member sends
SILENCE_AMR = b'#!AMR\n' + (b'\x04' + b'\x00' * 12) * 50


@route('/test/chat/say')
def test_chat_say(p):
    """Test only: `from` (an R1 or a parent) sends a chat to the app user `to` over TCP: a text,
    an emoji (`emoji` id), a voice (`voice` seconds), a video or an image (`video`, `image`: its url);
    chat_type 2 from an
    R1, 1 (to the family) from a parent."""
    sender = p['from']
    fam = families()[(devices().get(sender) or user_by_id(sender))['family_id']]
    group = sender not in devices()
    msg = {'id': '%s_%d' % (sender, next_id()), 'chat_type': 1 if group else 2, 'from_user_id': int(sender),
           'to_id': int(fam['family_id'] if group else p['to']), 'stamp': int(time.time() * 1000)}
    voice = b''
    if p.get('emoji'):
        msg['content_type'], msg['content'] = 4, {'id': p['emoji']}
    elif p.get('voice'):
        voice = SILENCE_AMR
        url = keep_file('voice', msg['id'] + '.amr', voice)
        msg['content_type'], msg['content'] = 1, {'voice_length': int(p['voice']), 'url': url}
    elif p.get('video'):
        msg['content_type'] = 6
        msg['content'] = {'video_id': msg['id'], 'transformed_url': p['video'], 'preview_pic_url': p['video'] + '.jpg',
                          'transformed_size': 1000, 'video_length': 3, 'width': 640, 'height': 480}
    elif p.get('image'):
        msg['content_type'] = 3
        msg['content'] = {'small_url': p['image'] + '?s', 'large_url': p['image'], 'origin_url': p['image'],
                          'width': 640, 'height': 480, 'size': 1000}
    else:
        msg['content_type'], msg['content'] = 2, {'text': p.get('text', '')}
    if not tcp.send(p['to'], 122, None, chat_packet(msg, voice)):
        raise ApiError(404, 'user not connected')
    return msg
