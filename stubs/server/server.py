#!/usr/bin/env python3
"""Stand-in for the R1 HTTP server (the real one commands the R1 devices and can't be had here).

Serves the paths the app's jobs call, on loopback, in the app's envelope
{"code":..,"message":..,"data":..}, keeping what earlier calls stored in memory; the files that
uploads kept (core.FILES) are served at the URLs handed out. Requests are signed by the native
stand-in (stubs/native/teemoutil.c): sig is a 64-bit FNV-1a of the sorted "k=v&k=v" parameters,
checked here.

    python3 stubs/server/server.py --port 8443 [--cert cert.pem --key key.pem]

With --cert/--key it serves HTTPS, and the TLS TCP long connection on a port of its own (tcp.py).
Prints "ready <httpPort> <tcpPort>" when it listens (tcpPort 0 without a certificate).
"""
import argparse
import json
import ssl
import sys
import glob
import importlib
import os
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, urlsplit

from core import FILES, LOCK, ROUTES, STATE, ApiError, sig_ok

sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
for _module in sorted(glob.glob(os.path.join(os.path.dirname(os.path.abspath(__file__)), '*.py'))):
    _name = os.path.basename(_module)[:-3]
    if _name not in ('server', 'core'):
        importlib.import_module(_name)
import tcp  # noqa: E402  (loaded above; named here for main)


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'

    def log_message(self, fmt, *args):
        sys.stderr.write('stand-in: ' + fmt % args + '\n')

    def _params(self):
        url = urlsplit(self.path)
        params = dict(parse_qsl(url.query, keep_blank_values=True))
        n = int(self.headers.get('Content-Length') or 0)
        body = self.rfile.read(n) if n else b''
        ctype = self.headers.get('Content-Type') or ''
        files = {}
        if ctype.startswith('application/x-www-form-urlencoded'):
            params.update(parse_qsl(body.decode('utf-8'), keep_blank_values=True))
        elif ctype.startswith('multipart/form-data'):
            boundary = ctype.split('boundary=')[-1].strip('"').encode()
            for part in body.split(b'--' + boundary)[1:-1]:
                head, _, data = part.partition(b'\r\n\r\n')
                name = head.split(b'name="')[1].split(b'"')[0].decode()
                files[name] = data[:-2]
        return url.path, params, files

    def _answer(self):
        path, params, files = self._params()
        params['_files'] = files
        fn = ROUTES.get(path)
        if path in FILES:
            return self._file(*FILES[path])
        if fn is None:
            status, out = 404, {'code': 404, 'message': 'no such path', 'data': None}
        else:
            status = 200
            try:
                with LOCK:
                    if not sig_ok({k: v for k, v in params.items() if k != '_files'}):
                        raise ApiError(403, 'bad sig')
                    out = {'code': 200, 'message': 'ok', 'data': fn(params)}
            except ApiError as e:
                out = {'code': e.code, 'message': e.message, 'data': None}
        data = json.dumps(out).encode('utf-8')
        self.send_response(status)
        self.send_header('Content-Type', 'application/json; charset=utf-8')
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def _file(self, data, ctype):
        self.send_response(200)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    do_GET = _answer
    do_POST = _answer


def main():
    ap = argparse.ArgumentParser()
    ap.add_argument('--port', type=int, default=0)
    ap.add_argument('--cert')
    ap.add_argument('--key')
    a = ap.parse_args()
    httpd = ThreadingHTTPServer(('127.0.0.1', a.port), Handler)
    if a.cert:
        ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
        ctx.load_cert_chain(a.cert, a.key)
        httpd.socket = ctx.wrap_socket(httpd.socket, server_side=True)
        STATE['scheme'] = 'https'
        tcp.start(a.cert, a.key)
    STATE['port'] = httpd.server_address[1]
    print('ready %d %d' % (STATE['port'], STATE.get('tcp_port', 0)), flush=True)
    httpd.serve_forever()


if __name__ == '__main__':
    main()
