"""Paths of the app's reports: trace pings (/ping.json) and the log upload the server asks for
(/file/log/app/status/query.do -> /file/log/app/upload.do -> /file/log/app/status/update.do)."""
import io
import zipfile

from core import STATE, route, user_of


@route('/ping.json')
def ping(p):
    STATE.setdefault('pings', []).append({k: v for k, v in p.items() if k != '_files'})
    return ''


@route('/file/log/app/status/query.do')
def log_query(p):
    """The logs the server wants from this user (level 1 app, 2 video call, 3 both), asked once."""
    return STATE.setdefault('log_requests', {}).pop(str(user_of(p)['user_id']), None)


@route('/file/log/app/upload.do')
def log_upload(p):
    u = user_of(p)
    names = zipfile.ZipFile(io.BytesIO(p['_files']['file'])).namelist()
    STATE.setdefault('log_uploads', []).append({'user_id': str(u['user_id']), 'level': p['level'], 'files': names})
    return ''


@route('/file/log/app/status/update.do')
def log_status(p):
    u = user_of(p)
    STATE.setdefault('log_statuses', []).append({'user_id': str(u['user_id']), 'status': p['status'],
                                                 'level': p['level'], 'cause': p.get('cause', '')})
    return ''


@route('/test/log/request')
def test_log_request(p):
    """Test only: the server asks user_id for its logs of `level` and `date`."""
    STATE.setdefault('log_requests', {})[str(p['user_id'])] = {
        'level': int(p['level']), 'date': p.get('date', ''), 'modules': p.get('modules', '')}
    return ''


@route('/test/reports/state')
def test_state(p):
    """Test only: the pings, log uploads and upload statuses the server holds (for user_id)."""
    uid = str(p.get('user_id', ''))
    return {'pings': [x for x in STATE.get('pings', []) if x.get('user_id') == uid],
            'log_uploads': [x for x in STATE.get('log_uploads', []) if x['user_id'] == uid],
            'log_statuses': [x for x in STATE.get('log_statuses', []) if x['user_id'] == uid]}
