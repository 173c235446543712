"""Shared parts of the server stand-in: the route table, the state kept in memory, errors."""
import threading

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
