"""Shared parts of the server stand-in: the route table, the state kept in memory, errors; the one
device record (new_device), invite record (new_invite) and join application (new_apply) every
module makes and reads, and the files kept and served at the URLs handed out (keep_file)."""
import os
import subprocess
import tempfile
import threading
import time

ROUTES = {}
LOCK = threading.Lock()
STATE = {'host': '127.0.0.1', 'port': 0, 'scheme': 'http'}


def route(path):
    def wrap(fn):
        ROUTES[path] = fn
        return fn
    return wrap


def fnv(text):
    h = 1469598103934665603
    for b in text.encode('utf-8'):
        h ^= b
        h = (h * 1099511628211) & 0xFFFFFFFFFFFFFFFF
    return '%016x' % h


def sig_ok(params):
    if 'sig' not in params:
        return True
    plain = '&'.join('%s=%s' % (k, params[k]) for k in sorted(params) if k != 'sig')
    return fnv(plain) == params['sig']


class ApiError(Exception):
    def __init__(self, code, message):
        Exception.__init__(self, message)
        self.code = code
        self.message = message


def users():
    return STATE.setdefault('users', {})


def tokens():
    return STATE.setdefault('tokens', {})


def new_user(mobile, password=''):
    """Creates an account (or returns the existing one) with a fresh token."""
    u = users().get(mobile)
    if u is None:
        STATE['next_id'] = STATE.get('next_id', 10000) + 1
        u = {'user_id': STATE['next_id'], 'mobile': mobile, 'password': password, 'name': '',
             'photo': '', 'gender': '', 'profile_completed': 0, 'timo_binded': 0,
             'family_id': None, 'permission': '1'}
        users()[mobile] = u
    u['token'] = 't%d_%d' % (u['user_id'], len(tokens()))
    tokens()[u['token']] = u['user_id']
    return u


def user_by_id(user_id):
    for u in users().values():
        if str(u['user_id']) == str(user_id):
            return u
    return None


def user_of(p):
    """The account whose token the request carries; code 401 sends the app back to login."""
    uid = tokens().get(p.get('token', ''))
    if uid is None:
        raise ApiError(401, 'token invalid')
    return user_by_id(uid)


def user_info(u):
    """The UserInfo the app reads from /user/info/get.do."""
    families = []
    fam = STATE.setdefault('families', {}).get(u.get('family_id'))
    if fam:
        families.append({'id': fam['family_id'], 'group_id': fam.get('group_id', fam['family_id']),
                         'name': fam.get('name', ''), 'members': fam.get('members', [])})
    return {'profile_completed': u['profile_completed'], 'timo_binded': u['timo_binded'],
            'permission': u.get('permission', '1'), 'phone': u['mobile'], 'need_bind': False,
            'families': families,
            'profile': {'user_id': str(u['user_id']), 'name': u['name'], 'gender': u['gender'],
                        'photo': u['photo'], 'icon': u['photo'], 'portrait_id': u.get('portrait_id', ''),
                        'portrait_url': u.get('portrait_url', '')}}


def families():
    return STATE.setdefault('families', {})


def devices():
    return STATE.setdefault('devices', {})


def invites():
    return STATE.setdefault('invites', {})


def applies():
    return STATE.setdefault('applies', {})


def family_of(u):
    fam = families().get(u.get('family_id'))
    if fam is None:
        raise ApiError(1002, 'no family')
    return fam


def next_id():
    STATE['next_id'] = STATE.get('next_id', 10000) + 1
    return STATE['next_id']


def new_device(**fields):
    """The one shape of a device (STATE['devices'], keyed by its user_id): binding reads its
    bind_code and flags, home its status and videos, devmanager its config, apps, friends and
    pendings, call its online and camera. `fields` override the defaults."""
    uid = str(fields.pop('user_id', None) or next_id())
    dev = {'user_id': uid, 'udid': 'udid' + uid, 'bind_code': 'R1' + uid, 'family_id': None, 'name': 'R1',
           'online': 1, 'expired': 0, 'halted': 0, 'need_apply': 1, 'confirm': 1, 'product_version': 5,
           'camera': 1, 'house_number': '8' + uid, 'phone': '', 'storage': 500, 'status_power_percent': 80,
           'version': '1.0', 'bind_date': time.strftime('%Y-%m-%d'),
           'config': {}, 'videos': [], 'apps': {}, 'friends': {}, 'pendings': []}
    dev.update(fields)
    devices()[uid] = dev
    return dev


def family_by_id(family_id):
    """The family whatever type its id was made with (an int or a string)."""
    for fid, fam in families().items():
        if str(fid) == str(family_id):
            return fam
    return None


def new_invite(code, family_id, need_apply=0, permission='2', from_user_id=None):
    """STATE['invites'][code]: the family (by the key it is kept under), whether joining needs the
    admin's approval, the permission the invited person gets and who sent it."""
    fam = family_by_id(family_id)
    if fam is None:
        raise ApiError(1002, 'no family')
    invites()[code] = {'family_id': fam['family_id'], 'need_apply': int(need_apply),
                       'permission': permission, 'from_user_id': from_user_id}
    return invites()[code]


def new_apply(fam, u, role_name, portrait_id=''):
    """A join application, kept once in STATE['applies'] (applybind_id -> record), and the TCP 34
    applyBind notice pushed to the family's admins who are connected; returns the notice."""
    aid = str(next_id())
    applies()[aid] = {'applybind_id': aid, 'family_id': fam['family_id'], 'user_id': u['user_id'],
                      'role_name': role_name, 'portrait_id': portrait_id}
    name = u.get('name') or u.get('mobile', '')
    notice = {'chat_type': 'notice', 'notice_type': 'applyBind', 'applybind_id': aid,
              'family_id': str(fam['family_id']), 'from_user_id': str(u['user_id']), 'from_user_name': name,
              'from_user_photo': u.get('photo', ''), 'role_name': role_name, 'stamp': int(time.time() * 1000),
              'content': '%s申请以%s的身份加入家庭' % (name, role_name), 'user_id': str(u['user_id'])}
    import tcp
    for m in fam['members']:
        if m.get('role_type') == 2 and m.get('permission') == '1,2':
            tcp.send(m['user_id'], 34, None, notice)
    return notice


FILES = {}  # URL path -> (bytes, content type): what uploads kept, served by server.py


def keep_file(path, data, ctype='application/octet-stream'):
    """Keeps `data` to be served at `path`; returns its full URL."""
    FILES[path] = (data, ctype)
    return '%s://%s:%s%s' % (STATE['scheme'], STATE['host'], STATE['port'], path)


def video_bytes():
    """A real short video (one second, MP4/H.264), made once with ffmpeg."""
    if 'video_bytes' not in STATE:
        out = os.path.join(tempfile.mkdtemp(), 'r1.mp4')
        subprocess.run(['ffmpeg', '-v', 'error', '-y', '-f', 'lavfi', '-i', 'testsrc=duration=1:size=160x120:rate=10',
                        '-pix_fmt', 'yuv420p', out], check=True)
        with open(out, 'rb') as f:
            STATE['video_bytes'] = f.read()
    return STATE['video_bytes']


def video_frame(data):
    """The first frame of a video as a JPEG, made with ffmpeg (empty when ffmpeg can't read it)."""
    d = tempfile.mkdtemp()
    with open(os.path.join(d, 'in'), 'wb') as f:
        f.write(data)
    subprocess.run(['ffmpeg', '-v', 'quiet', '-y', '-i', os.path.join(d, 'in'), '-frames:v', '1',
                    os.path.join(d, 'out.jpg')])
    if not os.path.exists(os.path.join(d, 'out.jpg')):
        return b''
    with open(os.path.join(d, 'out.jpg'), 'rb') as f:
        return f.read()
