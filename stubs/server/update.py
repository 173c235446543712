"""App update: the release that /config.do announces (start.py reads STATE['latest_version'])."""
from core import STATE, route


@route('/test/update/release')
def test_release(p):
    """Test only: a new app release (versionCode, version, url, fileMD5, feature) is published."""
    STATE['latest_version'] = {'version': p.get('version', '2.0'), 'versionCode': p['versionCode'],
                               'manualUpdateCode': p.get('manualUpdateCode', '0'), 'update_required': '0',
                               'url': p.get('url', ''), 'feature': p.get('feature', ''),
                               'fileMD5': p.get('fileMD5', '')}
    return ''
