"""Paths of binding a device and joining a family. The stand-in plays the device's side: a bind
code (the text of the device's QR code) stands for a device it knows (any device: /test/device/add
gives it the code asked for, others have 'R1<user_id>').

STATE['devices'] : device user_id (str) -> the one device record of core.new_device ('bind_code',
                   'family_id' (None while free), 'online', 'expired', 'halted', 'need_apply',
                   'confirm', 'product_version', ...)
STATE['families']: family_id -> {'family_id', 'group_id', 'name', 'members': [Member dicts],
                   'devices': [device user_ids]}
STATE['invites'] : invite code -> core.new_invite's record ({'family_id', 'need_apply',
                   'permission', 'from_user_id'}), also written by /invite/send.do (home.py)
STATE['applies'] : applybind_id -> core.new_apply's record; applying pushes TCP 34 applyBind to the
                   family's connected admins, /family/apply/deal.do (home.py) deals with it
A family's members are the app's Member: parents have role_type 2, device users role_type 3 with
binded "1" once a device is bound to them.
"""
import json

from core import (ROUTES, STATE, ApiError, applies, devices, families, invites, keep_file, new_apply,
                  new_device, new_invite, new_user, next_id, route, user_of, users)


def parent_member(u, role_name='', portrait_id='', admin=False):
    return {'user_id': str(u['user_id']), 'name': u['name'], 'role_type': 2, 'role_name': role_name,
            'photo': u['photo'], 'gender': u['gender'], 'binded': '0', 'portrait_id': portrait_id,
            'portrait_url': '', 'permission': '1,2' if admin else '1', 'phone': u['mobile']}


def device_member(dev, name):
    return {'user_id': dev['user_id'], 'name': name, 'role_type': 3, 'role_name': name, 'photo': '',
            'gender': '1', 'birthday': '', 'binded': '1', 'timo_udid': dev['udid'], 'timo_code': dev['bind_code'],
            'product_version': dev['product_version'], 'age_category': '1', 'portrait_id': '',
            'portrait_url': '', 'permission': '1', 'phone': ''}


def family_of(u):
    """The user's family, made (with the user as its admin) when the user has none."""
    fam = families().get(u.get('family_id'))
    if fam is None:
        fid = STATE['next_family_id'] = STATE.get('next_family_id', 500) + 1
        fam = {'family_id': fid, 'group_id': 'g%d' % fid, 'name': '', 'members': [parent_member(u, admin=True)],
               'devices': []}
        families()[fid] = fam
        u['family_id'] = fid
    return fam


def member_of(fam, user_id):
    for m in fam['members']:
        if m['user_id'] == str(user_id):
            return m
    return None


def join(fam, u, role_name, portrait_id, permission='1'):
    fam['members'].append(dict(parent_member(u, role_name, portrait_id), permission=permission))
    u.update({'family_id': fam['family_id'], 'permission': permission, 'timo_binded': 1 if fam['devices'] else 0})


def bind(dev, fam, member):
    """Binds the device to a device user of the family (the device's key becomes its user_id)."""
    devices().pop(dev['user_id'], None)
    dev['user_id'] = member['user_id']
    dev['family_id'] = fam['family_id']
    dev['name'] = member['name']
    devices()[dev['user_id']] = dev
    member.update({'binded': '1', 'timo_udid': dev['udid'], 'timo_code': dev['bind_code'],
                   'product_version': dev['product_version']})
    fam['devices'].append(dev['user_id'])
    for u in users().values():
        if u.get('family_id') == fam['family_id']:
            u['timo_binded'] = 1


def find_device(key, value):
    for dev in devices().values():
        if dev.get(key) == value:
            return dev
    raise ApiError(1001, '无效的设备二维码')


@route('/test/device/add')
def test_device_add(p):
    """Test set-up only: a device with bind code `code`. With `owner` (a mobile) it is already bound
    in the owner's family (the owner titled `owner_role`) to a device user named `baby_name`; `confirm=0` makes a free device that
    the server binds at once on a bind request (no "continue" step)."""
    dev = new_device(bind_code=p['code'], online=int(p.get('online', 1)), expired=int(p.get('expired', 0)),
                     halted=int(p.get('halted', 0)), need_apply=int(p.get('need_apply', 1)),
                     confirm=int(p.get('confirm', 1)), product_version=int(p.get('product_version', 5)))
    if p.get('owner'):
        owner = users().get(p['owner']) or new_user(p['owner'])
        owner['name'] = owner['name'] or 'owner'
        fam = family_of(owner)
        member_of(fam, owner['user_id'])['role_name'] = p.get('owner_role', '爸爸')
        member = device_member(dev, p.get('baby_name', '小R'))
        fam['members'].append(member)
        bind(dev, fam, member)
    return {'user_id': dev['user_id'], 'udid': dev['udid'], 'family_id': dev['family_id']}


@route('/test/invite/add')
def test_invite_add(p):
    """Test set-up only: an invite code for a family."""
    new_invite(p['invite_code'], p['family_id'], p.get('need_apply', 0))
    return {}


@route('/timo/bind/request.do')
def bind_request(p):
    u = user_of(p)
    dev = find_device('bind_code', p.get('code'))
    out = {'timo_online': dev['online'], 'timo_expired': dev['expired'], 'timo_halted': dev['halted'],
           'binded': 0, 'binded_user_id': 0, 'need_apply': dev['need_apply'],
           'product_version': dev['product_version'], 'baby_name': '', 'baby_photo': '', 'age_category': '1'}
    fam = families().get(dev['family_id'])
    if fam is not None:
        m = member_of(fam, dev['user_id'])
        out.update({'binded': 1, 'binded_user_id': int(dev['user_id']), 'baby_name': m['name'],
                    'baby_photo': m['photo'], 'age_category': m.get('age_category', '1')})
    elif dev['online'] and not dev['expired'] and not dev['halted']:
        if dev['confirm']:
            fam = families().get(u.get('family_id'))
            free = [m['user_id'] for m in (fam['members'] if fam else []) if m['role_type'] == 3 and m['binded'] == '0']
            out['continue'] = {'phone': u['mobile'], 'udid': dev['udid'], 'selecting_user_ids': ','.join(free)}
        else:
            fam = family_of(u)
            m = device_member(dev, 'R1')
            fam['members'].append(m)
            bind(dev, fam, m)
            out.update({'binded_user_id': int(m['user_id']), 'baby_name': m['name']})
    if fam is not None:
        out['family'] = {'family_id': fam['family_id'], 'members': fam['members']}
    return out


@route('/timo/bind/confirm.do')
def bind_confirm(p):
    u = user_of(p)
    dev = find_device('udid', p.get('udid'))
    if dev['family_id'] is not None:
        raise ApiError(1025, '设备已被绑定')
    fam = family_of(u)
    m = member_of(fam, p.get('selected_user_id', '0'))
    if m is None or m['role_type'] != 3 or m['binded'] != '0':
        m = device_member(dev, '')
        fam['members'].append(m)
    m.update({'name': p.get('baby_name', ''), 'birthday': p.get('baby_birthday', ''),
              'gender': p.get('baby_gender', ''), 'photo': p.get('baby_photo', ''), 'phone': p.get('baby_phone', ''),
              'role_name': p.get('role_name', ''), 'age_category': p.get('age_category', '1'),
              'portrait_id': p.get('portrait_id', '')})
    bind(dev, fam, m)
    return ''


@route('/baby/profile/update.do')
def baby_profile_update(p):
    u = user_of(p)
    m = member_of(family_of(u), p.get('user_id'))
    if m is None:
        raise ApiError(1002, '没有这个成员')
    for key, field in (('name', 'name'), ('birthday', 'birthday'), ('gender', 'gender'), ('photo', 'photo'),
                       ('baby_phone', 'phone'), ('portrait_id', 'portrait_id')):
        if key in p:
            m[field] = p[key]
    if 'phone_ext' in p:
        m['phone_ext'] = json.loads(p['phone_ext'])
    return ''


def family_to_join(p):
    """The family, whether joining needs an application, and the permission a member gets."""
    if p.get('invite_code'):
        inv = invites().get(p['invite_code'])
        if inv is None:
            raise ApiError(1003, '邀请码无效')
        return families()[inv['family_id']], inv['need_apply'], inv['permission']
    dev = find_device('bind_code', p.get('code'))
    return families()[dev['family_id']], dev['need_apply'], '1'


@route('/timo/bind/apply.do')
def bind_apply(p):
    """Applies to join the family of a bound device (code) or of an invite code: a family that
    needs no application takes the user in at once (binded 1); a second application is refused
    with 1024. An application is kept once (core.new_apply) and told to the family's admins."""
    u = user_of(p)
    fam, need_apply, permission = family_to_join(p)
    if member_of(fam, u['user_id']) or any(str(a['user_id']) == str(u['user_id'])
                                           for a in applies().values()):
        raise ApiError(1024, '该申请已被处理')
    if not need_apply:
        join(fam, u, p.get('role_name', ''), p.get('portrait_id', ''), permission)
        return {'binded': 1}
    new_apply(fam, u, p.get('role_name', ''), p.get('portrait_id', ''))
    return {'binded': 0}


@route('/invite/validate.do')
def invite_validate(p):
    user_of(p)
    fam, need_apply, _ = family_to_join({'invite_code': p.get('invite_code')})
    return {'need_apply': need_apply, 'family': {'id': fam['family_id'], 'name': fam['name'],
                                                 'group_id': fam['group_id'], 'members': fam['members']}}


@route('/invite/join.do')
def invite_join(p):
    u = user_of(p)
    fam, _, permission = family_to_join({'invite_code': p.get('invite_code')})
    join(fam, u, p.get('role_name', ''), p.get('portrait_id', ''), permission)
    return ''


# Portrait packages by who the R1's user is (2 a child, 5 an adult, 4 an elder, the age bands of the
# role picker): the titles a family member takes toward that user.
PORTRAITS = {2: ['爸爸', '妈妈', '爷爷', '奶奶', '姥爷', '姥姥', '姑姑', '舅舅'],
             5: ['老公', '老婆', '儿子', '女儿', '爸爸', '妈妈'],
             4: ['儿子', '女儿', '孙子', '孙女', '外孙', '外孙女']}


def portrait_info(p):
    pkg = int(p.get('package', 2))
    tags = PORTRAITS.get(pkg, PORTRAITS[2])
    portraits = [{'level': 1 if i < 2 else 2, 'type': 1, 'tag': tag, 'url': '', 'id': '%d%02d' % (pkg, i)}
                 for i, tag in enumerate(tags)]
    return {'package_id': pkg, 'name': '', 'version': 1, 'portraits': portraits}


def photo_upload(p):
    """Keeps the uploaded avatar and answers the photo JSON (sizes -> url) the app stores as `photo`."""
    user_of(p)
    url = keep_file('/upload/p%d.jpg' % next_id(), p['_files'].get('file', b''), 'image/jpeg')
    return json.dumps({'100x100': url, '200x200': url})


# Shared with other areas (profile, settings): kept if an earlier module serves them already.
route('/portrait/package/info.do')(portrait_info)
for _path, _fn in (('/user/profile/m1/photoUpload.do', photo_upload),):
    if _path not in ROUTES:
        route(_path)(_fn)
