"""Paths of the device manager: a device's config (settings and child safety), unbinding, the app
store and the device's friends. The stand-in plays the R1 itself: it keeps the device's config,
installs, updates and removes apps (an operation stays in progress until the device finishes it)
and reports the progress over TCP (123/31, refresh 123/5) when the TCP module is loaded, as it
reports a friend request (notice 34). Devices are core.new_device's records, whichever path made them.

Test paths (set-up only):
  /test/devmanager/device      binds a new R1 to the family of the account of `token`
                               (optional name, house_number, phone, online=0, storage MB)
  /test/devmanager/device/set  sets the device's `online` or `storage`
  /test/devmanager/app/finish  the device finishes its operation on `app_id` (and reports it)
  /test/devmanager/reports     what the device reported over TCP since the last call, oldest
                               first: [{"type": 123, "sub_type": 31, "data": {...}}, ...];
                               a notice has "sub_type": null
"""
import copy
import json
import time

from core import STATE, ApiError, devices, families, new_device, next_id, route, user_of

try:
    import tcp
except ImportError:
    tcp = None

TYPES = [{'id': 1, 'name': '学习', 'index': 0, 'digest': '', 'desc': '', 'icon_url': '', 'sub_types': []},
         {'id': 2, 'name': '娱乐', 'index': 1, 'digest': '', 'desc': '', 'icon_url': '', 'sub_types': []}]

APPS = [{'id': 101, 'type_id': 1, 'name': '识字卡', 'package_name': 'r1.app.cards', 'version': '3', 'size': 20},
        {'id': 102, 'type_id': 1, 'name': '口算', 'package_name': 'r1.app.maths', 'version': '2', 'size': 20},
        {'id': 103, 'type_id': 1, 'name': '英语', 'package_name': 'r1.app.english', 'version': '5', 'size': 40},
        {'id': 104, 'type_id': 1, 'name': '百科', 'package_name': 'r1.app.wiki', 'version': '1', 'size': 900},
        {'id': 201, 'type_id': 2, 'name': '儿歌', 'package_name': 'r1.app.songs', 'version': '4', 'size': 30}]

DOWNLOADING, INSTALLING, INSTALLED, INSTALL_FAILED, UNINSTALLING = 1, 2, 3, 4, 8


def default_config(did):
    return {'home_alert': 0, 'admin_auto_answer': 0, 'member_auto_answer': 0, 'auto_record': 0,
            'album_to_feed': 0, 'screen_saver': 0, 'screen_saver_time': 2,
            'baby_protect_config': {
                'baby_id': did,
                'time_app_config': {'switch': 0, 'time_config': [], 'app_config': []},
                'password_config': {'password': '', 'launch_app_password': 0, 'unlock_app': 0},
                'eye_protect': {'use_time': 20, 'rest_time': 5, 'switcher': 0},
                'light_filter': {'start': 1260, 'end': 1380, 'switcher': 0}}}


def merge(base, change):
    """Deep merge as the device applies a partial config: objects merge, other values replace."""
    for k, v in change.items():
        if isinstance(v, dict) and isinstance(base.get(k), dict):
            merge(base[k], v)
        else:
            base[k] = v
    return base


def device_of(p, key='user_id'):
    """The device named by p[key]; the caller must be a member of its family."""
    u = user_of(p)
    d = devices().get(str(p.get(key, '')))
    if d is None:
        raise ApiError(1001, '设备不存在')
    fam = families().get(d.get('family_id'), {})
    if not any(str(m.get('user_id')) == str(u['user_id']) for m in fam.get('members', [])):
        raise ApiError(1003, '没有权限')
    return d


def reach(d):
    """Changes on the device need it online."""
    if not d.get('online'):
        raise ApiError(1101, '糖猫不在线，请稍后再试')


def push(d, ptype, sub_type, data):
    """Reports to the parents of the device's family over TCP when the TCP module is loaded; the
    report is also kept for /test/devmanager/reports."""
    d.setdefault('reports', []).append({'type': ptype, 'sub_type': sub_type, 'data': data})
    if tcp is None:
        return
    fam = families().get(d.get('family_id'), {})
    for m in fam.get('members', []):
        if m.get('role_type') == 2:
            try:
                tcp.send(m['user_id'], ptype, sub_type, data)
            except Exception:
                pass


@route('/test/devmanager/device')
def test_device(p):
    u = user_of(p)
    fam = families().get(u.get('family_id'))
    if fam is None:
        fid = str(next_id())
        fam = {'family_id': fid, 'group_id': fid, 'name': 'home', 'members': [], 'devices': []}
        families()[fid] = fam
        u['family_id'] = fid
        fam['members'].append({'user_id': str(u['user_id']), 'name': u['name'], 'role_type': 2,
                               'role_name': 'dad', 'binded': '2', 'permission': '1,2',
                               'phone': u['mobile'], 'photo': u['photo'], 'gender': u['gender']})
    u['timo_binded'] = 1
    did = str(next_id())
    name = p.get('name', 'R1')
    fam['members'].append({'user_id': did, 'name': name, 'role_type': 3, 'binded': '1', 'permission': '',
                           'gender': '1', 'photo': '', 'timo_udid': 'R1-' + did})
    fam['devices'].append(did)
    d = new_device(user_id=did, family_id=fam['family_id'], udid='R1-' + did, name=name,
                   house_number=p.get('house_number', '8' + did), phone=p.get('phone', ''), version='2.1.0',
                   online=int(p.get('online', 1)), storage=int(p.get('storage', 500)))
    return {k: d[k] for k in ('user_id', 'udid', 'house_number', 'bind_date', 'version', 'online', 'phone')}


@route('/test/devmanager/device/set')
def test_device_set(p):
    d = devices()[str(p['user_id'])]
    for key in ('online', 'storage'):
        if key in p:
            d[key] = int(p[key])
    return None


# ---- config, unbind -------------------------------------------------------------------------

@route('/device/config/get.do')
def config_get(p):
    d = device_of(p)
    out = merge(default_config(d['user_id']), copy.deepcopy(d.get('config', {})))
    out['installed_apps'] = [{'name': a['name'], 'icon_url': '', 'package_name': a['package_name']}
                             for a in APPS if d['apps'].get(a['id'], {}).get('state') == INSTALLED]
    return out


@route('/device/config.do')
def config_set(p):
    d = device_of(p)
    reach(d)
    change = json.loads(p.get('config') or '{}')
    if not isinstance(change, dict):
        raise ApiError(400, 'bad config')
    merge(d.setdefault('config', {}), change)
    return None


@route('/timo/unbind.do')
def unbind(p):
    u = user_of(p)
    d = device_of(p)
    fam = families().get(d['family_id'])
    fam['devices'] = [x for x in fam['devices'] if x != d['user_id']]
    fam['members'] = [m for m in fam['members'] if str(m['user_id']) != d['user_id']]
    del devices()[d['user_id']]
    if not fam['devices']:
        u['timo_binded'] = 0
    return None


# ---- app store ------------------------------------------------------------------------------

def app_info(a):
    return {'id': a['id'], 'name': a['name'], 'icon_url': '', 'digest': a['name'], 'desc': a['name'],
            'version': a['version'], 'version_format': 0}


@route('/robot/app/types/get.do')
def app_types(p):
    device_of(p)
    return {'app_types': TYPES}


@route('/robot/apps/get.do')
def apps_get(p):
    d = device_of(p)
    tid = int(p.get('app_type_id', '-1'))
    data = [app_info(a) for a in APPS if tid == -1 or a['type_id'] == tid]
    installed = []
    for a in APPS:
        e = d['apps'].get(a['id'])
        if e:
            installed.append({'app_id': a['id'], 'download_percent': e['percent'], 'state': e['state'],
                              'app_version': e['version'], 'name': a['name'], 'icon_url': '',
                              'digest': a['name'], 'desc': a['name'], 'latest_app_version': a['version']})
    return {'apps': {'total_count': len(data), 'page_index': int(p.get('index', 0)),
                     'page_size': int(p.get('page_size', 100)), 'data': data},
            'installed_apps': installed}


def app_by_id(app_id):
    for a in APPS:
        if a['id'] == int(app_id):
            return a
    raise ApiError(1201, '应用不存在')


def used_storage(d):
    return sum(app_by_id(i)['size'] for i in d['apps'])


def op_status(d, a, e, failure=0):
    return {'op_type': e['op'], 'user_id': int(d['user_id']), 'version': int(time.time()), 'app_id': a['id'],
            'app_version': int(a['version']), 'state': e['state'], 'failure_cause': failure,
            'download_percent': e['percent']}


@route('/robot/app/set.do')
def app_set(p):
    d = device_of(p)
    reach(d)
    a = app_by_id(p['app_id'])
    op = int(p['op_type'])
    e = d['apps'].get(a['id'])
    failure = 0
    if op in (1, 2):
        if op == 1 and e:
            raise ApiError(1202, '应用已安装')
        if op == 2 and not (e and e['state'] == INSTALLED):
            raise ApiError(1203, '应用未安装')
        e = {'op': op, 'state': DOWNLOADING, 'percent': 0, 'version': e['version'] if op == 2 else a['version']}
        if op == 1 and used_storage(d) + a['size'] > d['storage']:
            # the device refuses: its storage is full (failure cause -4); nothing is installed
            e['state'], failure = INSTALL_FAILED, -4
        else:
            d['apps'][a['id']] = e
    elif op == 3:
        if not (e and e['state'] == INSTALLED):
            raise ApiError(1203, '应用未安装')
        e.update({'op': 3, 'state': UNINSTALLING})
    else:
        raise ApiError(400, 'bad op_type')
    push(d, 123, 31, op_status(d, a, e, failure))
    return ''


@route('/test/devmanager/app/finish')
def test_app_finish(p):
    d = devices()[str(p['user_id'])]
    a = app_by_id(p['app_id'])
    e = d['apps'][a['id']]
    if e['state'] == UNINSTALLING:
        del d['apps'][a['id']]
        e = dict(e, state=6)
    else:
        e.update({'state': INSTALLED, 'percent': 100, 'version': a['version']})
    push(d, 123, 31, op_status(d, a, e))
    push(d, 123, 5, {'refresh_type': 3})
    return None


@route('/test/devmanager/reports')
def test_reports(p):
    d = devices()[str(p['user_id'])]
    out, d['reports'] = d.get('reports', []), []
    return out


# ---- friends --------------------------------------------------------------------------------

def friend_view(d, fid):
    f = devices()[fid]
    link = d['friends'][fid]
    return {'user_id': int(fid), 'name': link.get('nickname') or f['name'], 'gender': 1, 'photo': '',
            'role_type': 3, 'add_type': 1, 'add_time': link['add_time'], 'phone': f['phone'],
            'house_number': f['house_number']}


@route('/friendship/getfriends.do')
def friends_get(p):
    d = device_of(p)
    return {'pending_num': len(d['pendings']), 'friends': [friend_view(d, f) for f in d['friends']]}


@route('/friendship/pendings.do')
def pendings(p):
    d = device_of(p)
    out = []
    for r in d['pendings']:
        f = devices()[r['user_id']]
        out.append({'request_id': r['request_id'], 'user_id': int(r['user_id']), 'name': f['name'],
                    'gender': 1, 'photo': '', 'role_type': 3, 'phone': f['phone'],
                    'house_number': f['house_number']})
    return {'pending': out}


@route('/friendship/getfriend.do')
def friend_get(p):
    d = device_of(p)
    fid = str(p.get('friend_id'))
    if fid not in d['friends']:
        raise ApiError(8009, '对方已不是好友')
    return friend_view(d, fid)


@route('/friendship/addfriend/search.do')
def friend_search(p):
    d = device_of(p, 'baby_id')
    phone = p.get('phone', '').strip()
    if not phone:
        raise ApiError(8001, '请输入手机号')
    out = []
    for fid, f in devices().items():
        if fid != d['user_id'] and phone in (f['phone'], f['house_number']):
            out.append({'user_id': int(fid), 'name': f['name'], 'gender': 1, 'photo': '', 'role_type': 3,
                        'is_friend': 1 if fid in d['friends'] else 0, 'phone': f['phone']})
    return {'matchs': out}


@route('/friendship/addfriend/request.do')
def friend_request(p):
    d = device_of(p, 'baby_id')
    fid = str(p.get('friend_id'))
    f = devices().get(fid)
    if f is None or fid == d['user_id']:
        raise ApiError(8003, '对方不存在')
    if fid in d['friends']:
        raise ApiError(8004, '已经是好友')
    if any(r['user_id'] == d['user_id'] for r in f['pendings']):
        raise ApiError(8005, '已发送过好友请求')
    f['pendings'].append({'request_id': next_id(), 'user_id': d['user_id'], 'nick_name': p.get('nick_name', '')})
    push(f, 34, None, {'chat_type': 'group', 'notice_type': 'friend_request', 'stamp': int(time.time() * 1000),
                       'from_user_id': d['user_id'], 'from_user_name': d['name'], 'content': d['name'] + '请求添加好友',
                       'ext': json.dumps({'baby_id': f['user_id']})})
    return None


@route('/friendship/addfriend/confirm.do')
def friend_confirm(p):
    """The app sends the device as friend_id and the requester as baby_id; the request id decides."""
    d = device_of(p, 'friend_id')
    req = [r for r in d['pendings'] if str(r['request_id']) == str(p.get('request_id'))]
    if not req:
        raise ApiError(8002, '好友请求已失效')
    d['pendings'].remove(req[0])
    if p.get('confirm_result') == '1':
        other = devices().get(req[0]['user_id'])
        if other is None:
            raise ApiError(8003, '对方不存在')
        now = int(time.time() * 1000)
        d['friends'][other['user_id']] = {'add_time': now}
        other['friends'][d['user_id']] = {'add_time': now}
    return None


@route('/friendship/nickname/control.do')
def friend_nickname(p):
    d = device_of(p, 'baby_id')
    fid = str(p.get('friend_id'))
    if fid not in d['friends']:
        raise ApiError(8009, '对方已不是好友')
    d['friends'][fid]['nickname'] = p.get('nickname', '')
    return None


@route('/friendship/delete.do')
def friend_delete(p):
    d = device_of(p, 'baby_id')
    fid = str(p.get('friend_id'))
    if fid not in d['friends']:
        raise ApiError(8009, '对方已不是好友')
    del d['friends'][fid]
    devices()[fid]['friends'].pop(d['user_id'], None)
    return None
