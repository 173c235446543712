"""TCP side of the server stand-in: the app's TLS long connection (tcp/**, bean/tcp).

Frames are [len: 3 bytes big-endian][ver: 1][type: 1][payload: len-2 bytes]; payloads are UTF-8
JSON (the native stand-in's cipher hands bytes back unchanged, so nothing is enciphered).
It answers the login (type 64; sig as the native stand-in computes it: FNV-1a of udid, token and
stamp interleaved character by character), pings (1 -> 2 PONG) and chats (122/35 -> ack type 3),
keeps each user's connections (one entry per connection, however often it logs in), and lets other modules and tests push packets to a user:

    import tcp
    tcp.send(user_id, 34, None, {...})          # a notice
    tcp.send(user_id, 123, 31, {...})           # {"sub_type": 31, "data": {...}}

Other modules may answer a type themselves with @tcp.handler(type): fn(user_id, payload_bytes).
Test paths: POST /test/tcp/send?user_id=..&type=..[&sub_type=..]&body=<json>,
GET /test/tcp/received?user_id=..[&type=..] (what the app sent, oldest first).
"""
import json
import socket
import ssl
import threading

from core import LOCK, STATE, ApiError, fnv, route, tokens, user_by_id

CONNS = {}      # user_id (str) -> list of Conn
HANDLERS = {}   # type -> fn(user_id, payload bytes)


def handler(ptype):
    def wrap(fn):
        HANDLERS[ptype] = fn
        return fn
    return wrap


class Conn(object):
    def __init__(self, sock):
        self.sock = sock
        self.user_id = None
        self.udid = None
        self.wlock = threading.Lock()

    def write(self, ptype, payload=b''):
        n = len(payload) + 2
        frame = bytes([(n >> 16) & 0xFF, (n >> 8) & 0xFF, n & 0xFF, 4, ptype & 0xFF]) + payload
        with self.wlock:
            self.sock.sendall(frame)

    def read_frame(self):
        head = self._exact(3)
        n = (head[0] << 16) | (head[1] << 8) | head[2]
        body = self._exact(n)
        return body[1], body[2:]

    def _exact(self, n):
        data = b''
        while len(data) < n:
            chunk = self.sock.recv(n - len(data))
            if not chunk:
                raise EOFError()
            data += chunk
        return data


def encode(body):
    if body is None:
        return b''
    if isinstance(body, bytes):
        return body
    if not isinstance(body, str):
        body = json.dumps(body)
    return body.encode('utf-8')


def send(user_id, ptype, sub_type=None, body=None):
    """Pushes a packet to every connection of user_id; returns how many got it."""
    if sub_type is not None:
        if isinstance(body, str):
            body = json.loads(body)
        body = {'sub_type': int(sub_type), 'data': body}
    payload = encode(body)
    sent = 0
    for conn in list(CONNS.get(str(user_id), [])):
        try:
            conn.write(int(ptype), payload)
            sent += 1
        except OSError:
            pass
    return sent


def login_sig(udid, token, stamp):
    joined = []
    for i in range(max(len(udid), len(token), len(stamp))):
        for s in (udid, token, stamp):
            if i < len(s):
                joined.append(s[i])
    return fnv(''.join(joined))


def _login(conn, payload):
    try:
        req = json.loads(payload.decode('utf-8'))
        uid = tokens().get(req['token'])
        ok = (uid is not None and str(uid) == str(req['user_id'])
              and login_sig(req['udid'], req['token'], req['stamp']) == req['sig'])
    except (ValueError, KeyError, TypeError):
        conn.write(0, encode({'error_code': 22, 'type': 64}))
        return
    if not ok:
        conn.write(64, encode({'status': 0, 'error_code': 4, 'msg': 'unauthorized'}))
        return
    u = user_by_id(uid)
    if conn in CONNS.get(conn.user_id, []):
        CONNS[conn.user_id].remove(conn)
    conn.user_id = str(uid)
    conn.udid = req['udid']
    conns = CONNS.setdefault(conn.user_id, [])
    # the account logged in on another phone: its older connections are kicked off
    for old in [c for c in conns if c.udid != conn.udid]:
        conns.remove(old)
        try:
            old.write(64, encode({'status': 0, 'error_code': 402}))
        except OSError:
            pass
    conns.append(conn)
    conn.write(64, encode({'status': 1, 'error_code': 0, 'msg': 'ok',
                           'profile_completed': u.get('profile_completed', 0),
                           'timo_binded': u.get('timo_binded', 0),
                           'family_id': int(u.get('family_id') or 0),
                           'permission': u.get('permission', '1')}))


def _ack(conn, ptype, payload):
    if ptype == 122:
        n = (payload[0] << 8) | payload[1]
        msg = json.loads(payload[2:2 + n].decode('utf-8'))
    else:
        msg = json.loads(payload.decode('utf-8'))
    conn.write(3, encode({'id': msg.get('id', ''), 'url': '', 'type': ptype}))


def _serve(conn):
    try:
        while True:
            ptype, payload = conn.read_frame()
            with LOCK:
                if ptype == 64:
                    _login(conn, payload)
                    continue
                if ptype == 1:
                    conn.write(2)
                    continue
                if conn.user_id is None:
                    conn.write(0, encode({'error_code': 4, 'type': ptype}))
                    continue
                STATE.setdefault('tcp_received', []).append(
                    {'user_id': conn.user_id, 'type': ptype, 'body': payload.decode('utf-8', 'replace')})
                if ptype in HANDLERS:
                    HANDLERS[ptype](conn.user_id, payload)
                elif ptype in (122, 35):
                    _ack(conn, ptype, payload)
    except (EOFError, OSError, ValueError):
        pass
    finally:
        with LOCK:
            if conn.user_id in CONNS and conn in CONNS[conn.user_id]:
                CONNS[conn.user_id].remove(conn)
        try:
            conn.sock.close()
        except OSError:
            pass


def start(cert, key):
    """Listens for TLS on a free loopback port in a thread; returns the port."""
    ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    ctx.load_cert_chain(cert, key)
    listener = socket.socket(socket.AF_INET, socket.SOCK_STREAM)
    listener.setsockopt(socket.SOL_SOCKET, socket.SO_REUSEADDR, 1)
    listener.bind(('127.0.0.1', 0))
    listener.listen(16)

    def handshake(raw):
        try:
            raw.settimeout(30)
            sock = ctx.wrap_socket(raw, server_side=True)
            sock.settimeout(None)
        except (OSError, ssl.SSLError):
            raw.close()
            return
        _serve(Conn(sock))

    def accept_loop():
        while True:
            raw, _ = listener.accept()
            threading.Thread(target=handshake, args=(raw,), daemon=True).start()

    threading.Thread(target=accept_loop, daemon=True).start()
    STATE['tcp_port'] = listener.getsockname()[1]
    return STATE['tcp_port']


@route('/test/tcp/send')
def test_send(p):
    """Test only: the server pushes a packet to the user's connection (the device side speaks)."""
    sub = p.get('sub_type')
    sent = send(p['user_id'], int(p['type']), int(sub) if sub not in (None, '') else None, p.get('body') or None)
    if not sent:
        raise ApiError(404, 'user not connected')
    return {'sent': sent}


@route('/test/tcp/received')
def test_received(p):
    """Test only: the packets the app sent over TCP for user_id (optionally of one type)."""
    return [r for r in STATE.get('tcp_received', [])
            if r['user_id'] == str(p['user_id']) and ('type' not in p or str(r['type']) == p['type'])]
