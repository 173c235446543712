"""Paths of the family album: feeds (list, one, add, delete), photo and chunked video uploads,
likes, comments, reports and the family's banner. Feeds are kept in STATE['feeds'] (feed id ->
feed) and belong to the family of the user who posted them. Uploaded photos and videos are kept and
served at the URLs handed out. A comment, a reply or a like pushes TCP 59 to the family's other
members (tcp.py), with the comment's text as `content` (the notices list) and `desc` (the album)."""
import json
import time

import tcp
from core import ROUTES, STATE, ApiError, keep_file, route, user_by_id, user_of

PAGE = 10


def _now():
    return int(time.time() * 1000)


def _next(key):
    STATE[key] = STATE.get(key, 0) + 1
    return STATE[key]


def _feeds():
    return STATE.setdefault('feeds', {})


def _family(u):
    fam = STATE.setdefault('families', {}).get(u.get('family_id'))
    if fam is None:
        raise ApiError(400, 'not in a family')
    return fam


def _member(u):
    for m in _family(u).get('members', []):
        if str(m.get('user_id')) == str(u['user_id']):
            return m
    return {}


def _author(u):
    m = _member(u)
    return {'user_id': u['user_id'], 'name': m.get('name', u.get('name', '')),
            'role_name': m.get('role_name', ''), 'head': m.get('photo', u.get('photo', ''))}


def _feed_of(u, p):
    feed = _feeds().get(int(p.get('feed_id') or 0))
    if feed is None or feed['family_id'] != u.get('family_id'):
        raise ApiError(300001, 'feed not found')
    return feed


def _out(feed, u):
    """A feed as the app's FeedItemBean reads it; imgs is a JSON array string."""
    out = dict((k, v) for k, v in feed.items() if k not in ('family_id', 'content', 'reports'))
    out['imgs'] = json.dumps(feed['content'])
    out['like_count'] = len(feed['likes'])
    out['liked'] = any(str(l['user_id']) == str(u['user_id']) for l in feed['likes'])
    return out


def _photos(kind, data):
    n = _next('next_photo')
    return dict((size, keep_file('/album/%s/%d_%s.jpg' % (kind, n, size), data, 'image/jpeg'))
                for size in ('tiny', 'small', 'large', 'original'))


@route('/test/album/family')
def test_family(p):
    """Test set-up only: puts the token's user as a parent (role `role_name`) into the family
    `family_id`, or into a new family."""
    u = user_of(p)
    families = STATE.setdefault('families', {})
    fid = p.get('family_id') or str(_next('next_family'))
    fam = families.setdefault(fid, {'family_id': fid, 'name': 'family', 'members': [], 'devices': []})
    fam['members'].append({'user_id': str(u['user_id']), 'name': u.get('name', ''),
                           'role_name': p.get('role_name', '爸爸'), 'role_type': 2, 'photo': u.get('photo', ''),
                           'permission': '1,2', 'binded': '0'})
    u['family_id'] = fid
    return {'family_id': fid}


@route('/test/album/feeds')
def test_feeds(p):
    """Test set-up only: what the stand-in stored, as the app would list it, plus reports."""
    u = user_of(p)
    feeds = sorted((f for f in _feeds().values() if f['family_id'] == u.get('family_id')),
                   key=lambda f: (-f['feed_time'], -f['feed_create_time']))
    return {'feeds': [_out(f, u) for f in feeds], 'reports': STATE.get('reports', []),
            'banner': _family(u).get('banner'), 'videos': STATE.get('videos', {}),
            'failed': STATE.get('failed', {})}


@route('/test/album/fail')
def test_fail(p):
    """Test set-up only: the next `times` requests of `path` answer code 500 (counted in
    STATE['failed'])."""
    real = ROUTES[p['path']]
    left = [int(p.get('times', 1))]

    def failing(q):
        if left[0] <= 0:
            return real(q)
        left[0] -= 1
        failed = STATE.setdefault('failed', {})
        failed[p['path']] = failed.get(p['path'], 0) + 1
        raise ApiError(500, 'server busy')
    ROUTES[p['path']] = failing
    return None


@route('/social/feed/list.do')
def feed_list(p):
    """direction 1: the newest page; 2: the page older than `time` (a feed_time)."""
    u = user_of(p)
    fam = _family(u)
    feeds = sorted((f for f in _feeds().values() if f['family_id'] == fam['family_id']),
                   key=lambda f: (-f['feed_time'], -f['feed_create_time']))
    if p.get('direction') == '2':
        feeds = [f for f in feeds if f['feed_time'] < int(p.get('time') or 0)]
    photos = sum(len(f['content']) for f in _feeds().values() if f['family_id'] == fam['family_id'])
    return {'feeds': [_out(f, u) for f in feeds[:PAGE]], 'photo_count': photos,
            'banner': json.dumps(fam['banner']) if fam.get('banner') else ''}


@route('/social/feed/single.do')
def feed_single(p):
    u = user_of(p)
    return _out(_feed_of(u, p), u)


@route('/social/feed/add.do')
def feed_add(p):
    u = user_of(p)
    fam = _family(u)
    now = _now()
    fid = _next('next_feed')
    content = json.loads(p.get('content') or '[]')
    _feeds()[fid] = {'id': fid, 'family_id': fam['family_id'], 'type': int(p.get('type') or 0),
                     'feed_type': int(p.get('feed_type') or 1), 'desc': p.get('desc', ''),
                     'create_time': now, 'feed_create_time': now,
                     'feed_time': int(p.get('feed_time') or 0) or now, 'user': _author(u), 'content': content,
                     'likes': [], 'comments': [], 'share_url': 'https://share.example/feed/%d' % fid,
                     'share_content': p.get('desc', '')}
    return {'feed_id': fid, 'create_time': now, 'feed_create_time': now,
            'share_url': _feeds()[fid]['share_url'], 'share_content': p.get('desc', '')}


@route('/social/feed/delete.do')
def feed_delete(p):
    u = user_of(p)
    feed = _feed_of(u, p)
    if str(feed['user']['user_id']) != str(u['user_id']):
        raise ApiError(403, 'not your feed')
    del _feeds()[feed['id']]
    return None


@route('/social/feed/photo/upload.do')
def photo_upload(p):
    user_of(p)
    if not p['_files'].get('file'):
        raise ApiError(400, 'no file')
    return _photos('photo', p['_files']['file'])


@route('/social/banner/upload.do')
def banner_upload(p):
    user_of(p)
    if not p['_files'].get('file'):
        raise ApiError(400, 'no file')
    return _photos('banner', p['_files']['file'])


@route('/social/banner/edit.do')
def banner_edit(p):
    u = user_of(p)
    fam = _family(u)
    if str(p.get('family_id')) != str(fam['family_id']):
        raise ApiError(403, 'not your family')
    fam['banner'] = json.loads(p['img'])
    return None


@route('/social/feed/video/upload.do')
def video_upload(p):
    """Chunk `index` of `count` for upload `id`; answers the next index to send, or -1 and the
    video's url once every chunk is in."""
    user_of(p)
    data = p['_files'].get('file')
    if data is None:
        raise ApiError(400, 'no file')
    chunks = STATE.setdefault('video_chunks', {}).setdefault(p['id'], {})
    chunks[int(p['index'])] = data
    count = int(p['count'])
    missing = [i for i in range(count) if i not in chunks]
    if missing:
        return {'next_index': missing[0], 'url': '', 'id': int(p['id'])}
    data = b''.join(chunks[i] for i in range(count))
    url = keep_file('/album/video/%s.mp4' % p['id'], data, 'video/mp4')
    STATE.setdefault('videos', {})[url] = len(data)
    return {'next_index': -1, 'url': url, 'id': int(p['id'])}


def _notify(u, feed, kind, text='', comment_id=0, reply_to=None):
    """TCP 59 (notice_type comment or like) to each other member of the family who is connected."""
    fam = _family(u)
    for m in fam.get('members', []):
        if str(m.get('user_id')) != str(u['user_id']):
            tcp.send(m['user_id'], 59, None, {
                'notice_id': 'n%d' % _next('next_notice'), 'notice_type': kind, 'feed_id': feed['id'],
                'comment_id': comment_id, 'content': text, 'desc': text, 'family_id': str(fam['family_id']),
                'stamp': _now(), 'user_id': int(m['user_id']), 'sender': _author(u), 'replyer': reply_to or {},
                'imgs': json.dumps(feed['content']), 'feed_type': feed['feed_type']})


@route('/social/like.do')
def like(p):
    """Likes the feed, or takes the like back when the user has already liked it."""
    u = user_of(p)
    feed = _feed_of(u, p)
    mine = [l for l in feed['likes'] if str(l['user_id']) == str(u['user_id'])]
    if mine:
        feed['likes'].remove(mine[0])
    else:
        feed['likes'].insert(0, {'like_id': _next('next_like'), 'feed_id': feed['id'],
                                 'user_id': u['user_id'], 'head': _author(u)['head']})
        _notify(u, feed, 'like')
    out = _out(feed, u)
    return {'likes': out['likes'], 'like_count': out['like_count'], 'liked': out['liked']}


@route('/social/comment/reply.do')
def comment_reply(p):
    """A comment on the feed, or a reply to the user `reply_to`; answers all the feed's comments."""
    u = user_of(p)
    feed = _feed_of(u, p)
    reply_to = {}
    if p.get('reply_to'):
        r = user_by_id(p['reply_to'])
        if r is None:
            raise ApiError(400, 'no such user')
        reply_to = _author(r)
    feed['comments'].append({'id': _next('next_comment'), 'comment': p.get('comment', ''),
                             'create_time': _now(), 'user': _author(u), 'reply_to': reply_to})
    _notify(u, feed, 'comment', p.get('comment', ''), feed['comments'][-1]['id'], reply_to)
    return {'comments': feed['comments']}


@route('/social/comment/delete.do')
def comment_delete(p):
    u = user_of(p)
    feed = _feed_of(u, p)
    mine = [c for c in feed['comments'] if str(c['id']) == str(p.get('comment_id'))]
    if not mine:
        raise ApiError(200001, 'comment not found')
    if str(mine[0]['user']['user_id']) != str(u['user_id']):
        raise ApiError(403, 'not your comment')
    feed['comments'].remove(mine[0])
    return None


@route('/social/report.do')
def report(p):
    u = user_of(p)
    STATE.setdefault('reports', []).append({'id': int(p['id']), 'type': p.get('type'), 'user_id': u['user_id']})
    return None
