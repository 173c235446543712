"""Test set-up for the TCP notices (tcp.py pushes them): a family for an account, and a permission
change as the server makes it (the member's permission is changed, then TCP type 62 is pushed).

Families live in STATE['families'] (family_id -> {'family_id', 'group_id', 'name', 'members': [Member
dicts as /user/info/get.do sends them], 'devices': [...]}), as the other areas keep them."""
import json

import tcp
from core import STATE, ApiError, route, user_by_id, user_of


@route('/test/notice/family')
def test_family(p):
    """Test only: the account of `token` in a family of its own, as a parent with `permission`."""
    u = user_of(p)
    families = STATE.setdefault('families', {})
    STATE['next_id'] = STATE.get('next_id', 10000) + 1
    fid = str(STATE['next_id'])
    families[fid] = {'family_id': fid, 'group_id': fid, 'name': 'home', 'devices': [], 'members': [
        {'user_id': str(u['user_id']), 'name': u['name'], 'role_type': 2, 'role_name': '爸爸', 'binded': '2',
         'permission': p.get('permission', '1'), 'phone': u['mobile'], 'photo': '', 'gender': '', 'portrait_id': ''}]}
    u['family_id'] = fid
    u['permission'] = p.get('permission', '1')
    return {'family_id': fid}


@route('/test/notice/permission')
def test_permission(p):
    """Test only: the family's admin gives `user_id` the `permission`; the server tells the user."""
    u = user_by_id(p['user_id'])
    fam = STATE.get('families', {}).get(u.get('family_id')) if u else None
    if fam is None:
        raise ApiError(1002, 'no family')
    for m in fam['members']:
        if m['user_id'] == str(u['user_id']):
            m['permission'] = p['permission']
    u['permission'] = p['permission']
    tcp.send(u['user_id'], 62, None, {'permission': p['permission'], 'chat_type': 'notice', 'content': ''})
    return ''
