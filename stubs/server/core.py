"""Shared parts of the server stand-in: the route table, the state kept in memory, errors."""
import threading

ROUTES = {}
LOCK = threading.Lock()
STATE = {'host': '127.0.0.1', 'port': 0, 'scheme': 'http'}


def route(path):
    def wrap(fn):
        ROUTES[path] = fn
        return fn
    return wrap


def fnv(text):
    h = 1469598103934665603
    for b in text.encode('utf-8'):
        h ^= b
        h = (h * 1099511628211) & 0xFFFFFFFFFFFFFFFF
    return '%016x' % h


def sig_ok(params):
    if 'sig' not in params:
        return True
    plain = '&'.join('%s=%s' % (k, params[k]) for k in sorted(params) if k != 'sig')
    return fnv(plain) == params['sig']


class ApiError(Exception):
    def __init__(self, code, message):
        Exception.__init__(self, message)
        self.code = code
        self.message = message
