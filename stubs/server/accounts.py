"""Paths of accounts: phone check, captcha and registration (no SMS is sent: the captcha call
keeps the code it issues, and /test/captcha tells it to a test), password login, the passport
sign-in (QQ, Weibo, WeChat: the passport server's connect/sso/afterauth/<provider> paths, then
/login/passport/login.do), the user's info (home.py edits the profile), portraits, invite codes,
logout; and test paths that make a logged-in account and an invite code. An uploaded avatar is kept and served at
the URL handed out; a passport avatar is served as a plain grey picture."""
import json
import random
import struct
import zlib

from core import STATE, ApiError, keep_file, new_user, route, tokens, user_info, user_of, users


def grey_png(size=24):
    """A plain grey PNG picture."""
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    rows = b''.join(b'\x00' + b'\x99' * size for _ in range(size))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', size, size, 8, 0, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(rows)) + chunk(b'IEND', b''))


@route('/test/user/add')
def test_user_add(p):
    """Test set-up only: an account for `mobile` (profile complete unless told otherwise; bound to
    a device when told so)."""
    u = new_user(p['mobile'], p.get('password', ''))
    u['profile_completed'] = int(p.get('profile_completed', 1))
    u['timo_binded'] = int(p.get('timo_binded', u['timo_binded']))
    u['name'] = p.get('name', u['name'] or 'parent')
    return {'user_id': u['user_id'], 'token': u['token']}


@route('/test/captcha')
def test_captcha(p):
    """Test set-up only: the captcha last issued to `mobile` (what the SMS would have carried)."""
    return STATE.get('captchas', {}).get(p['mobile'])


@route('/user/info/get.do')
def info_get(p):
    return user_info(user_of(p))


@route('/register/mobile/exist.do')
def mobile_exist(p):
    return {'existed': 1 if p['mobile'] in users() else 0, 'account': p['mobile']}


@route('/register/mobile/captcha.do')
def captcha(p):
    STATE.setdefault('captchas', {})[p['mobile']] = '%06d' % random.randint(0, 999999)
    return None


@route('/register/mobile/reg.do')
def register(p):
    if p['mobile'] in users():
        raise ApiError(20201, '该手机号已注册')
    if not p.get('captcha') or STATE.get('captchas', {}).get(p['mobile']) != p['captcha']:
        raise ApiError(20202, '验证码错误')
    del STATE['captchas'][p['mobile']]
    u = new_user(p['mobile'], p['password'])
    return {'user_id': u['user_id'], 'token': u['token']}


@route('/login/mobile/login.do')
def login(p):
    u = users().get(p['mobile'])
    if u is None or u['password'] != p['password']:
        raise ApiError(20206, '密码错误')
    u = new_user(p['mobile'])
    return {'user_id': u['user_id'], 'token': u['token']}


def passport_auth(p, provider, openid):
    """The passport server's answer to a provider's credentials: a passport account (sgid)."""
    if not openid:
        raise ApiError(400, 'no credentials')
    userid = '%s@%s.passport' % (openid, provider)
    sgid = 'sg%d_%s' % (len(STATE.setdefault('sgids', {})), userid)
    STATE['sgids'][sgid] = userid
    avatar = keep_file('/avatar/%s.jpg' % openid, grey_png(), 'image/png')
    return {'sgid': sgid, 'userid': userid, 'openid': openid,
            'uniqname': p.get('nickname', '%s user' % provider),
            'large_avatar': avatar, 'mid_avatar': avatar, 'tiny_avatar': avatar}


@route('/connect/sso/afterauth/qq')
def passport_qq(p):
    return passport_auth(p, 'qq', p.get('access_token') and p.get('openid'))


@route('/connect/sso/afterauth/sina')
def passport_weibo(p):
    return passport_auth(p, 'sina', p.get('access_token') and p.get('openid'))


@route('/connect/sso/afterauth/weixin')
def passport_weixin(p):
    # WeChat hands the app only an auth code; the passport server turns it into the account
    return passport_auth(p, 'weixin', p.get('auth_code') and 'wx' + p['auth_code'])


@route('/login/passport/login.do')
def login_passport(p):
    userid = STATE.get('sgids', {}).get(p.get('sgid'))
    if userid is None:
        raise ApiError(401, 'sgid invalid')
    u = new_user(userid)
    return {'user_id': u['user_id'], 'token': u['token'], 'timo_binded': u['timo_binded'],
            'profile_completed': u['profile_completed']}


@route('/user/profile/m1/photoUpload.do')
def photo_upload(p):
    u = user_of(p)
    if not p['_files'].get('file'):
        raise ApiError(400, 'no file')
    url = keep_file('/photo/%d_%d.jpg' % (u['user_id'], len(p['_files']['file'])), p['_files']['file'], 'image/jpeg')
    return json.dumps({'100x100': url, '200x200': url})


@route('/logout.do')
def logout(p):
    user_of(p)
    del tokens()[p['token']]
    return None
