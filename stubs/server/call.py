"""Video calls: the device's side of the call signalling (TCP type 123, sub_type 28), and test paths.

The app sends {"sub_type":28,"data":"<json string>"} with data.type apply / apply_cancle / home /
home_cancle / home_change_video / invite / invite_cancle / incoming_call / online /
hungup_endcall / hungup_reject; the server answers with {"sub_type":28,"data":{<object>}}.
Devices are STATE['devices'][user_id] (core.new_device's records): 'online' (the device's own long
connection is up) and 'camera' (its camera may be used) say how it answers. Every call message the app sent is kept in
STATE['calls'] (GET /test/call/sent). The device's side of the call SDK (answering, calling the
app back) is played by a test through ILVCallManager.remote* and deliverIncomingCall.
"""
import json
import time

import tcp
from core import STATE, ApiError, devices, families, new_device, route, user_by_id, users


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
    device = new_device(user_id=did, family_id=fid, name=p.get('device', 'R1'), config={'admin_auto_answer': 0})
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


def _now():
    return int(time.time() * 1000)


def _sig(user_id):
    """The iLive user signature the server hands to user_id for the call SDK."""
    return 'ilive-%s' % user_id


def _online(user_id):
    device = devices().get(str(user_id))
    if device is not None:
        return 1 if device.get('online') else 0
    return 1 if tcp.CONNS.get(str(user_id)) else 0


def _camera(user_id):
    device = devices().get(str(user_id))
    return device.get('camera', 1) if device is not None else 1


def _name(user_id):
    device = devices().get(str(user_id))
    if device is not None:
        return device['name']
    u = user_by_id(user_id)
    return (u['name'] or u['mobile']) if u else str(user_id)


def _push(user_id, kind, session, data):
    """A call message to user_id's connection: {"sub_type":28,"data":{type, localSession, data}}."""
    tcp.send(user_id, 123, 28, {'type': kind, 'localSession': session, 'data': data})


def _answer(uid, call, kind):
    """The server's answer to apply / invite / home: the user's call signature and, for each
    callee, whether it is online (stat 1) and may use its camera."""
    to_ids = call['data'].get('to_ids') or []
    resp = [{'to_id': int(t), 'stat': _online(t), 'camera_stat': _camera(t)} for t in to_ids]
    _push(uid, kind, call.get('localSession'), {'from_user_id': int(uid), 'server_stamp': _now(),
                                                'sig': _sig(uid), 'resp': resp})
    return to_ids


def _device_got(uid, call, to):
    """A request reaches device `to`: online, it answers "online" at once."""
    if devices()[str(to)].get('online'):
        _push(uid, 'online', call.get('localSession'), {'from_user_id': int(to), 'to_ids': [int(uid)], 'stamp': _now()})


def _ring(uid, call, kind):
    """apply / invite reach the callees: an app user gets the request on its connection, a device
    answers (and then calls the app back through the call SDK, played by a test)."""
    data = call['data']
    for to in _answer(uid, call, kind + '_resp'):
        if str(to) in devices():
            _device_got(uid, call, to)
        else:
            ring = {'from_user_id': int(uid), 'from_name': _name(uid), 'source': 'online', 'stamp': data.get('stamp'),
                    'sig': _sig(to), 'server_stamp': _now(), 'from_head_url': ''}
            if 'room_id' in data:
                ring['room_id'] = data['room_id']
            _push(to, kind, call.get('localSession'), ring)


def _home(uid, call):
    """home (watch the device): the answer; the device answers as it gets the request."""
    for to in _answer(uid, call, 'home_resp'):
        if str(to) in devices():
            _device_got(uid, call, to)


def _relay(uid, call):
    """Passed on to the other app users of the call, type unchanged."""
    for to in call['data'].get('to_ids') or []:
        if str(to) not in devices():
            _push(to, call['type'], call.get('localSession'), call['data'])


def _invite_cancel(uid, call):
    data = call['data']
    _push(uid, 'invite_cancle_resp', call.get('localSession'), {'from_user_id': int(uid), 'server_stamp': _now()})
    for to in data.get('to_ids') or []:
        if str(to) not in devices():
            _push(to, 'invite_cancle', call.get('localSession'),
                  {'room_id': data.get('room_id'), 'from_user_id': int(uid), 'server_stamp': _now()})


ANSWERS = {
    'apply': lambda uid, call: _ring(uid, call, 'apply'),
    'invite': lambda uid, call: _ring(uid, call, 'invite'),
    'home': _home,
    'invite_cancle': _invite_cancel,
    'apply_cancle': _relay,
    'incoming_call': _relay,
    'online': _relay,
    'hungup_endcall': _relay,
    'hungup_reject': _relay,
}

_other_123 = tcp.HANDLERS.get(123)


@tcp.handler(123)
def on_123(uid, payload):
    """Type 123: sub_type 28 is call signalling (its data a JSON string); any other sub_type goes
    to the handler that was there before."""
    msg = json.loads(payload.decode('utf-8'))
    if msg.get('sub_type') != 28:
        if _other_123 is not None:
            _other_123(uid, payload)
        return
    call = json.loads(msg['data']) if isinstance(msg['data'], str) else msg['data']
    STATE.setdefault('calls', []).append({'user_id': uid, 'type': call.get('type'), 'data': call.get('data')})
    answer = ANSWERS.get(call.get('type'))
    if answer is not None:
        answer(uid, call)


@route('/test/call/sent')
def test_sent(p):
    """Test only: the call messages the app of user_id sent (oldest first), optionally of one type."""
    return [c for c in STATE.get('calls', [])
            if c['user_id'] == str(p['user_id']) and ('type' not in p or c['type'] == p['type'])]


@route('/test/call/apply')
def test_apply(p):
    """Test only: the device `from` calls the app user `user_id` (the device's "apply"); returns the
    session of the call."""
    device = devices().get(p['from'])
    if device is None:
        raise ApiError(404, 'no such device')
    session = '%d.2' % _now()
    ring = {'from_user_id': int(p['from']), 'from_name': device['name'], 'source': p.get('source', 'online'),
            'stamp': int(p.get('stamp', _now())), 'sig': _sig(p['user_id']), 'server_stamp': _now(),
            'from_head_url': ''}
    if not tcp.send(p['user_id'], 123, 28, {'type': 'apply', 'localSession': session, 'data': ring}):
        raise ApiError(404, 'user not connected')
    return {'session': session}
