"""Video calls: the device's side of the call signalling (TCP type 123, sub_type 28), and test paths.

The app sends {"sub_type":28,"data":"<json string>"} with data.type apply / apply_cancle / home /
home_cancle / home_change_video / invite / invite_cancle / incoming_call / online /
hungup_endcall / hungup_reject; the server answers with {"sub_type":28,"data":{<object>}}.
Devices are STATE['devices'][user_id]: 'online' (the device's own long connection is up) and
'camera' (its camera may be used) say how it answers. Every call message the app sent is kept in
STATE['calls'] (GET /test/call/sent).
"""
from core import STATE, ApiError, route, user_by_id, users


def families():
    return STATE.setdefault('families', {})


def devices():
    return STATE.setdefault('devices', {})


def _new_id():
    STATE['next_id'] = STATE.get('next_id', 10000) + 1
    return STATE['next_id']


def _parent_member(u):
    return {'user_id': str(u['user_id']), 'name': u['name'] or u['mobile'], 'role_type': 2, 'binded': '2',
            'role_name': 'parent', 'permission': '1,2', 'phone': u['mobile'], 'photo': u.get('photo', '')}


@route('/test/call/family')
def test_family(p):
    """Test set-up only: the account `mobile` gets a family with one R1 device (named `device`),
    and with the accounts listed in `parents` (comma-separated mobiles) as further parents."""
    u = users().get(p['mobile'])
    if u is None:
        raise ApiError(404, 'no such user')
    fid = _new_id()
    did = _new_id()
    device = {'user_id': str(did), 'family_id': fid, 'bind_code': 'R1%d' % did, 'udid': 'udid%d' % did,
              'name': p.get('device', 'R1'), 'online': 1, 'camera': 1, 'config': {'admin_auto_answer': 0}}
    devices()[str(did)] = device
    members = [_parent_member(u),
               {'user_id': str(did), 'name': device['name'], 'role_type': 3, 'binded': '1',
                'role_name': 'R1', 'timo_udid': device['udid'], 'photo': ''}]
    u['family_id'] = fid
    u['timo_binded'] = 1
    parents = []
    for mobile in filter(None, p.get('parents', '').split(',')):
        other = users().get(mobile)
        if other is None:
            raise ApiError(404, 'no such user')
        other['family_id'] = fid
        members.append(_parent_member(other))
        parents.append(str(other['user_id']))
    families()[fid] = {'family_id': fid, 'name': 'family', 'members': members, 'devices': [str(did)]}
    return {'family_id': fid, 'device_id': str(did), 'parents': parents}


@route('/test/call/device')
def test_device(p):
    """Test set-up only: the device `user_id` is online (1/0) and lets its camera be used (1/0)."""
    device = devices().get(p['user_id'])
    if device is None:
        raise ApiError(404, 'no such device')
    for key in ('online', 'camera'):
        if key in p:
            device[key] = int(p[key])
    return device
