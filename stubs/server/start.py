"""Paths of the app's start: configuration and time."""
import time

from core import STATE, route


@route('/config.do')
def config(p):
    me = {'ip': STATE['host'], 'port': str(STATE['port'])}
    return {'server': {'http': me, 'https': me, 'tcp': me, 'tcps': me, 'website': me, 'failover': me},
            'android_version_latest': STATE.get('latest_version', {'version': '1.0', 'versionCode': '1', 'manualUpdateCode': '0', 'update_required': '0', 'url': '', 'feature': '', 'fileMD5': ''}), 'app_geo': 0, 'reject_internal': 0}


@route('/time/sync.do')
def time_sync(p):
    return {'time_stamp': int(time.time() * 1000)}
