"""Paths of the home screen and the "Me" tab: the devices' status, their auto-recorded videos,
config, app updates and friend requests, the user's and the child's profile, the family's members
and join applications, invites and logout.

Families and devices live in STATE['families'] (family_id -> {'family_id', 'name', 'members':
[Member dicts as /user/info/get.do sends them], 'devices': [device ids]}) and STATE['devices']
(device user_id -> core.new_device's record: 'family_id', 'udid', ..., 'config', 'videos', 'apps',
'pendings'). Join applications are core.new_apply's STATE['applies'] (applybind_id -> {...}, also
made by /timo/bind/apply.do) and invite codes core.new_invite's STATE['invites'] (code ->
{'family_id', 'need_apply', 'permission', 'from_user_id'}, read by binding.py's invite paths).

Paths that other areas serve too are registered with `shared`: a module loaded earlier keeps its
handler.

Test set-up only (the stand-in plays the binding and the devices' side): /test/home/device,
/test/home/member, /test/home/apply, /test/home/version; /test/home/video.mp4 is the file behind
the auto-recorded videos' URLs (a one-second MP4 that ffmpeg makes), /test/home/video.jpg its first
frame, their snapshot."""
import json
import time

from core import (ROUTES, STATE, ApiError, applies, devices, families, family_of, keep_file, new_apply,
                  new_device, new_invite, new_user, next_id, route, tokens, user_by_id, user_of, video_bytes,
                  video_frame)


def shared(path):
    def wrap(fn):
        ROUTES.setdefault(path, fn)
        return fn
    return wrap


def find_member(fam, user_id):
    for m in fam['members']:
        if str(m['user_id']) == str(user_id):
            return m
    return None


def device_of(u, device_id):
    d = devices().get(str(device_id))
    if d is None or d.get('family_id') != u.get('family_id'):
        raise ApiError(404, 'no such device')
    return d


def parent_member(u, permission, role_name):
    return {'user_id': str(u['user_id']), 'name': u['name'], 'role_type': 2, 'role_name': role_name,
            'binded': '2', 'permission': permission, 'phone': u['mobile'], 'photo': u['photo'],
            'gender': u['gender'], 'portrait_id': ''}


def join(u, fam, permission, role_name):
    fam['members'].append(parent_member(u, permission, role_name))
    u['family_id'] = fam['family_id']
    u['permission'] = permission
    u['timo_binded'] = 1 if fam['devices'] else 0


def leave(u, fam):
    fam['members'] = [m for m in fam['members'] if str(m['user_id']) != str(u['user_id'])]
    u['family_id'] = None
    u['timo_binded'] = 0


@route('/test/home/device')
def test_home_device(p):
    """A new R1 (role_type 3) bound into the family of the account of `token`; the family is made,
    with the account holding `permission`, if it has none. `videos` auto-recorded videos (one a
    day, newest first), `pending` friend requests and `app_update` (an installed app with a newer
    version) are put on the device."""
    u = user_of(p)
    fam = families().get(u.get('family_id'))
    if fam is None:
        fid = str(next_id())
        fam = {'family_id': fid, 'group_id': fid, 'name': 'home', 'members': [], 'devices': []}
        families()[fid] = fam
        join(u, fam, p.get('permission', '1,2'), p.get('role_name', '爸爸'))
    u['timo_binded'] = 1
    did = str(next_id())
    fam['members'].append({'user_id': did, 'name': p.get('name', 'R1'), 'role_type': 3, 'role_name': '',
                           'binded': '1', 'permission': '', 'gender': '1', 'birthday': '2015-06-01',
                           'photo': '', 'timo_udid': 'R1-' + did})
    fam['devices'].append(did)
    now = int(time.time() * 1000)
    videos = []
    url = keep_file('/test/home/video.mp4', video_bytes(), 'video/mp4')
    snapshot = keep_file('/test/home/video.jpg', video_frame(video_bytes()), 'image/jpeg')
    for i in range(int(p.get('videos', 0))):
        vid = next_id()
        videos.append({'id': vid, 'stamp': now - i * 86400000, 'duration': 1.0, 'width': 160,
                       'height': 120, 'size': len(video_bytes()), 'snapshot': snapshot,
                       'video_url': '%s?id=%d' % (url, vid)})
    apps = {102: {'state': 3, 'percent': 100, 'version': '1'}} if p.get('app_update') else {}
    pendings = []
    for _ in range(int(p.get('pending', 0))):
        fid = new_device(name='friend')['user_id']
        pendings.append({'request_id': next_id(), 'user_id': fid, 'nick_name': ''})
    new_device(user_id=did, family_id=fam['family_id'], udid='R1-' + did, name=p.get('name', 'R1'),
               bind_date='2024-01-01', config={'auto_record': int(p.get('auto_record', 1))}, videos=videos,
               apps=apps, pendings=pendings)
    return {'family_id': fam['family_id'], 'device_id': did}


@route('/test/home/member')
def test_home_member(p):
    """Another parent (`mobile`, with `permission` and `role_name`) in the family of `token`."""
    fam = family_of(user_of(p))
    m = new_user(p['mobile'])
    m['profile_completed'] = 1
    m['name'] = p.get('name', 'member')
    join(m, fam, p.get('permission', '2'), p.get('role_name', '妈妈'))
    return {'user_id': m['user_id'], 'token': m['token']}


@route('/test/home/apply')
def test_home_apply(p):
    """An account `mobile` asks to join the family of `token` as `role_name`: the application
    (core.new_apply, which pushes TCP type 34 to the family's connected admins); answers the notice."""
    fam = family_of(user_of(p))
    a = new_user(p['mobile'])
    a['profile_completed'] = 1
    a['name'] = p.get('name', 'applicant')
    return new_apply(fam, a, p.get('role_name', '妈妈'))


@route('/test/home/version')
def test_home_version(p):
    """The app version that /config.do (start.py) announces."""
    STATE['latest_version'] = {'version': p.get('version', '2.0'), 'versionCode': p['version_code'],
                                       'manualUpdateCode': p.get('manual', '0'), 'url': '', 'fileMD5': '',
                                       'feature': p.get('feature', 'new'), 'update_required': '0'}
    return ''


@shared('/timo/status.do')
def status(p):
    u = user_of(p)
    timos = []
    for d in devices().values():
        if d.get('family_id') == u.get('family_id'):
            timos.append({k: v for k, v in d.items()
                          if k not in ('config', 'videos', 'apps', 'friends', 'pendings', 'reports', 'family_id', 'bind_code')})
    return {'timos': timos, 'associator': 0}


@route('/video/autorecord/list.do')
def autorecord_list(p):
    return {'videos': device_of(user_of(p), p['device_id'])['videos']}


@route('/video/autorecord/delete.do')
def autorecord_delete(p):
    d = device_of(user_of(p), p['device_id'])
    if not any(str(v['id']) == str(p.get('id')) for v in d['videos']):
        raise ApiError(400, 'no such video')
    d['videos'] = [v for v in d['videos'] if str(v['id']) != str(p['id'])]
    return ''


@route('/user/profile/update.do')
def profile_update(p):
    """Edits a member of the caller's family (the caller's own profile when user_id is the
    caller's id or absent): name, photo, role_name, portrait_id, phone, permission. The photo is
    kept as members carry it (sizes -> URL), whether it comes so or as a bare URL."""
    u = user_of(p)
    tid = p.get('user_id', str(u['user_id']))
    target = user_by_id(tid)
    fam = families().get(u.get('family_id'))
    m = find_member(fam, tid) if fam else None
    if p.get('photo') and not p['photo'].startswith('{'):
        p['photo'] = json.dumps({'100x100': p['photo'], '200x200': p['photo']})
    for key in ('name', 'photo', 'role_name', 'portrait_id', 'phone', 'permission'):
        if key in p:
            if m is not None:
                m[key] = p[key]
            if target is not None and key in ('name', 'photo', 'permission', 'portrait_id'):
                target[key] = p[key]
    if target is not None and target['name']:
        target['profile_completed'] = 1
    return None


@shared('/user/profile/m1/photoUpload.do')
def photo_upload(p):
    """Keeps the picture and answers the photo value members carry (sizes -> URL)."""
    user_of(p)
    url = keep_file('/photo/%d.jpg' % next_id(), p['_files'].get('file', b''), 'image/jpeg')
    return json.dumps({'100x100': url, '200x200': url})


@route('/family/members/quit.do')
def members_quit(p):
    u = user_of(p)
    fam = family_of(u)
    if str(fam['family_id']) != str(p['family_id']):
        raise ApiError(404, 'not in this family')
    leave(u, fam)
    return ''


@route('/family/members/remove.do')
def members_remove(p):
    fam = family_of(user_of(p))
    if str(fam['family_id']) != str(p['family_id']):
        raise ApiError(404, 'not in this family')
    m = user_by_id(p['user_id'])
    if m is None or find_member(fam, p['user_id']) is None:
        raise ApiError(404, 'no such member')
    leave(m, fam)
    return ''


@route('/family/apply/deal.do')
def apply_deal(p):
    u = user_of(p)
    a = applies().get(p.get('applybind_id'))
    if a is None or a['family_id'] != u.get('family_id'):
        raise ApiError(1023, 'the application was already dealt with')
    del applies()[p['applybind_id']]
    if p.get('agree') == '1':
        join(user_by_id(a['user_id']), families()[a['family_id']], p.get('permission', '2'), a['role_name'])
    return ''


@route('/invite/send.do')
def invite_send(p):
    u = user_of(p)
    fam = family_of(u)
    code = '%06d' % (next_id() % 1000000)
    new_invite(code, fam['family_id'], 0, p.get('permission', '2'), u['user_id'])
    url = 'https://%s:%s/invite?code=%s' % (STATE['host'], STATE['port'], code)
    return {'url': url, 'title': 'join my family', 'content': 'invite code ' + code,
            'sms_content': 'Join my family with the invite code %s: %s' % (code, url)}


@shared('/logout.do')
def logout(p):
    user_of(p)
    tokens().pop(p['token'], None)
    return ''
