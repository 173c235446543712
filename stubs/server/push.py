"""Paths of push: the device token an app reports for its push service, and push acks.

The push services themselves (Xiaomi, Huawei HMS, Umeng) are stand-ins in stubs/java; this is the
R1 server's side: /device/token/update.do keeps the user's token and service (device_type 3 xiaomi,
8 huawei, 5 umeng), /push/app/ack.do keeps each ack (ack_type 1 received, 2 clicked).
"""
from core import STATE, route, user_of


@route('/device/token/update.do')
def token_update(p):
    u = user_of(p)
    STATE.setdefault('push_tokens', {})[str(u['user_id'])] = {
        'device_token': p['device_token'], 'device_type': int(p['device_type']), 'udid': p.get('udid', '')}
    return ''


@route('/push/app/ack.do')
def push_ack(p):
    u = user_of(p)
    STATE.setdefault('push_acks', []).append({'user_id': str(u['user_id']), 'msg_id': p['msg_id'],
                                              'push_type': int(p['push_type']), 'ack_type': int(p['ack_type'])})
    return ''


@route('/test/push/state')
def test_state(p):
    """Test only: the token and the acks the server holds for user_id."""
    uid = str(p['user_id'])
    return {'token': STATE.get('push_tokens', {}).get(uid),
            'acks': [a for a in STATE.get('push_acks', []) if a['user_id'] == uid]}
