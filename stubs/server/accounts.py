"""Paths of accounts: the user's own info, and a test path that makes a logged-in account."""
from core import new_user, route, user_info, user_of, users


@route('/test/user/add')
def test_user_add(p):
    """Test set-up only: an account for `mobile` (profile complete unless told otherwise)."""
    u = new_user(p['mobile'], p.get('password', ''))
    u['profile_completed'] = int(p.get('profile_completed', 1))
    u['name'] = p.get('name', u['name'] or 'parent')
    return {'user_id': u['user_id'], 'token': u['token']}


@route('/user/info/get.do')
def info_get(p):
    return user_info(user_of(p))
