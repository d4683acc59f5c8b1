#!/usr/bin/env python3
"""Stand-in for the app's two real servers (the socket server and the Woxiao web service), which cannot be had.

Speaks the wire protocol of the app's module/ classes (MyServerHandler, MyHttpHandler; see the README), on 127.0.0.1 only, from the data in school.json:
  python3 stubs/server.py [--port 19000] [--http 19080] [--data stubs/school.json]
Socket: UTF-8, one JSON object per line both ways. HTTP: /Woxiao_WebService/*.ashx, /app/version.txt, POST /reset.
Icon files and web-app pages named in the data are read from this file's folder.
Delivery rule: for a colleague notice Deliver = how many of its teachers were connected and pushed to;
parents have no connection here, so for a parent notice or homework every parent counts as delivered once recorded.
Uploaded images: small = the same bytes as big (the standard library cannot scale a JPEG).
"""
import argparse, hashlib, json, os, socketserver, threading, time, uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlparse, parse_qs

HERE = os.path.dirname(os.path.abspath(__file__))
lock = threading.RLock()
S = {}  # data, keys (SessionKey -> TeacherID), records, chats, images, conns, msgid


def now():
    return time.strftime('%Y-%m-%d %H:%M:%S')


def md5(s):
    return hashlib.md5(s.encode('utf-8')).hexdigest()


def load(path, base):
    with open(path, encoding='utf-8') as f:
        data = json.loads(f.read().replace('{base}', base))
    with lock:
        S.update(data=data, records=[], chats=[], images={}, msgid=0,
                 keys={t['SessionKey']: t['TeacherID'] for t in data['Teachers'] if t.get('SessionKey')})
        for c in S.setdefault('conns', set()):
            c.tid = None


def next_id():
    S['msgid'] += 1
    return S['msgid']


def teachers():
    return S['data']['Teachers']


def teacher(tid):
    return next((t for t in teachers() if str(t['TeacherID']) == str(tid)), None)


def by_key(key):
    return teacher(S['keys'].get(key or ''))


def find_class(cid):
    # Accepts the CrsClass ClassID ("101") or AppSectID + ClassID ("1101"), as SendNotice builds its Range.
    s = str(cid).strip()
    for c in S['data']['Classes']:
        if s in (c['ClassID'], str(c['AppSectID']) + c['ClassID']) or (s.isdigit() and c['ClassID'].isdigit() and int(s) == int(c['ClassID'])):
            return c
    return None


def classes_of(t):
    out = []
    for tc in t['Classes']:
        c = find_class(tc['ClassID'])
        if c and c not in out:
            out.append(c)
    return out


def families(classes):
    return [dict(s, ClassID=c['ClassID'], AppSectID=c['AppSectID'], SectName=c['SectName']) for c in classes for s in c['Students']]


def course(cid):
    return next((c for c in S['data']['Courses'] if str(c['CourseID']) == str(cid)), None)


def ids(text):
    return [x.strip() for x in str(text or '').split(',') if x.strip()]


def push(tids, msg):
    """Sends msg to every connection bound to one of tids; returns how many of those teachers got it."""
    got = set()
    for c in list(S['conns']):
        if c.tid in tids and c.send(msg):
            got.add(c.tid)
    return len(got)


def record(t, mtype, msg, members, deliver, mid=None):
    mid = mid or next_id()
    S['records'].append(dict(TeacherID=t['TeacherID'], Msg_Type=mtype, Msg=msg, sDate=now(), Members=members, Deliver=deliver, MsgID=mid))
    return mid


def on_socket(conn, m):
    cmd = m.get('Cmd')
    if cmd == 'Test':
        return {'Cmd': 'Test', 'Msg': now()}
    t = by_key(m.get('SessionKey'))
    if cmd == 'Login':
        conn.tid = t['TeacherID'] if t else None
        return {'Cmd': 'Login', 'Result': 0 if t else 1}
    if cmd not in ('HomeWork', 'Notice', 'TeacherNotice', 'Chat'):
        return None
    if not t:
        return {'Cmd': cmd, 'Result': 1, 'MsgID': 0}
    me, content = t['TeacherID'], m.get('Content', '')
    mid = 0
    if cmd == 'HomeWork':
        c = find_class(m.get('ClassID'))
        if c and c['Students']:
            n = len(c['Students'])
            mid = record(t, 3, content, n, n)
            others = [x['TeacherID'] for x in teachers() if x['TeacherID'] != me and any(find_class(tc['ClassID']) is c for tc in x['Classes'])]
            co = course(m.get('CourseID')) or {}
            # StudName: a homework is for the whole class, so it carries the class name
            push(others, {'Cmd': 'PushHomeWork', 'SchoolName': S['data']['SchoolName'], 'SectID': c['AppSectID'],
                          'CourseID': m.get('CourseID'), 'CourseName': co.get('CourseName', ''), 'StudName': c['Cu_ClassName'],
                          'Content': content, 'SDate': now(), 'TeacherID': me, 'MsgID': mid})
    elif cmd == 'Notice':
        users = {s['UserID'] for c in filter(None, map(find_class, ids(m.get('Range')))) for s in c['Students']}
        if users:
            mid = record(t, 2, content, len(users), len(users))
    elif cmd == 'TeacherNotice':
        mode, want = int(m.get('SendMode', 0)), ids(m.get('TargetIDs'))
        field = {1: 'Departments', 2: 'Groups'}.get(mode)
        if mode == 0:
            to = [x['TeacherID'] for x in teachers()]
        elif field:
            to = [x['TeacherID'] for x in teachers() if any(str(g) in want for g in x[field])]
        else:
            to = [x['TeacherID'] for x in teachers() if str(x['TeacherID']) in want]
        to = [x for x in to if x != me]
        if to:
            mid = next_id()
            n = push(to, {'Cmd': 'PushNotice', 'SendUserName': t['TeacherName'], 'Content': content, 'SDate': now(), 'MsgID': mid})
            record(t, 1, content, len(to), n, mid)
    else:  # Chat: to a teacher it is relayed; to a family (TargetType 0) it is only recorded
        ttype, tid = int(m.get('TargetType', 1)), m.get('TargetID')
        if ttype == 1:
            target = teacher(tid)
        else:
            target = next((s for s in families(S['data']['Classes']) if str(s['UserID']) == str(tid)), None)
        if target:
            mid = next_id()
            S['chats'].append(dict(FromID=me, TargetType=ttype, TargetID=tid, MsgType=m.get('MsgType', 0), Content=content, SDate=now(), MsgID=mid))
            if ttype == 1 and target['TeacherID'] != me:
                push([target['TeacherID']], {'Cmd': 'PushChat', 'FromType': 1, 'FromID': me, 'MsgType': m.get('MsgType', 0),
                                             'Content': content, 'SDate': now(), 'MsgID': mid})
    return {'Cmd': cmd, 'Result': 0 if mid else 2, 'MsgID': mid}


class Conn(socketserver.StreamRequestHandler):
    def setup(self):
        super().setup()
        self.tid, self.wlock = None, threading.Lock()
        with lock:
            S['conns'].add(self)

    def send(self, msg):
        try:
            with self.wlock:
                self.wfile.write((json.dumps(msg, ensure_ascii=False) + '\n').encode('utf-8'))
                self.wfile.flush()
            return True
        except OSError:
            return False

    def handle(self):
        for line in self.rfile:
            try:
                m = json.loads(line.decode('utf-8'))
            except ValueError:
                continue
            if not isinstance(m, dict):
                continue
            with lock:
                answer = on_socket(self, m)
            if answer:
                self.send(answer)

    def finish(self):
        with lock:
            S['conns'].discard(self)
        super().finish()


class SocketServer(socketserver.ThreadingTCPServer):
    allow_reuse_address = daemon_threads = True


def items(rows, field):
    return [{'ItemsValue': r['ID'], 'ItemsText': r['Name'], 'ItemsPinyin': r['PinYin'],
             'ItemsMemo': str(sum(1 for t in teachers() if r['ID'] in t[field]))} for r in rows]


def get_json(t, typ, q):
    d = S['data']
    if typ == 2:
        return [dict({k: x[k] for k in ('TeacherID', 'TeacherName', 'TeacherName_PinYin', 'TeacherMobile', 'TeacherMobileShort', 'Sex', 'Personal_MSG')},
                     TeacherName_PinYin_Index=x['TeacherName_PinYin'][:1].upper(), SchoolID=d['SchoolID'], SchoolName=d['SchoolName']) for x in teachers()]
    if typ == 3:
        return [dict({k: f[k] for k in ('UserID', 'UserName', 'UserName_PinYin', 'UserMobile', 'Sex', 'Personal_MSG', 'StudID', 'AppSectID', 'ClassID', 'SectName', 'StudName')},
                     UserName_PinYin_Index=f['UserName_PinYin'][:1].upper()) for f in families(classes_of(t))]
    if typ == 4:
        return [{k: c[k] for k in ('AppSectID', 'ClassID', 'Cu_ClassName')} for c in classes_of(t)]
    if typ in (5, 6):
        return items(d['Departments'] if typ == 5 else d['Groups'], 'Departments' if typ == 5 else 'Groups')
    if typ == 7:
        return [{'ItemsValue': x['TeacherID'], 'ItemsText': x['TeacherName'], 'ItemsPinyin': x['TeacherName_PinYin'],
                 'ItemsMemo': x['TeacherMobile']} for x in teachers()]
    if typ in (9, 10):
        g = q.get('GroupID', '')
        return [{'MemberName': x['TeacherName']} for x in teachers() if g in map(str, x['Departments' if typ == 9 else 'Groups'])]
    if typ == 11:
        return [{k: r[k] for k in ('Msg_Type', 'Msg', 'sDate', 'Members', 'Deliver')}
                for r in reversed(S['records']) if r['TeacherID'] == t['TeacherID']]
    if typ == 12:
        return d['WebApps']
    return []


def check_pwd(q):
    t = next((x for x in teachers() if x['TeacherMobile'] == q.get('Mobile')), None)
    return t, (1 if not t else 0 if md5(t['Password']) == q.get('Pwd', '').lower() else 2)


def icon(q):
    up = S['images'].get('icon_%s_%s' % (q.get('UserType'), q.get('UserID')))
    if up:
        return up[0]
    if q.get('UserType') == '1':
        who = teacher(q.get('UserID'))
    else:
        who = next((s for s in families(S['data']['Classes']) if str(s['UserID']) == q.get('UserID')), None)
    if who and who.get('Icon'):
        with open(os.path.join(HERE, who['Icon']), 'rb') as f:
            return f.read()
    return None


class Web(BaseHTTPRequestHandler):
    def reply(self, body, code=200, ctype='text/plain; charset=utf-8'):
        if isinstance(body, (list, dict)):
            body, ctype = json.dumps(body, ensure_ascii=False), 'application/json; charset=utf-8'
        if isinstance(body, str):
            body = body.encode('utf-8')
        self.send_response(code)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self, body=b''):
        u = urlparse(self.path)
        q = {k: v[0] for k, v in parse_qs(u.query).items()}
        if body and 'form' in self.headers.get('Content-Type', '') and not u.path.endswith('/Upload.ashx'):
            q.update({k: v[0] for k, v in parse_qs(body.decode('utf-8')).items()})
        name = u.path.rsplit('/', 1)[-1]
        with lock:
            out = self.route(u.path, name, q, body)
        if not isinstance(out, tuple):
            out = (out,)
        self.reply(*out)

    def do_POST(self):
        self.do_GET(self.rfile.read(int(self.headers.get('Content-Length') or 0)))

    def route(self, path, name, q, body):
        if path == '/reset' and self.command == 'POST':
            load(self.server.data_path, self.server.base)
            return '0'
        if path == '/app/version.txt':
            return {'WoXiao_Teacher': S['data']['Version']}
        if not path.startswith('/Woxiao_WebService/'):
            return 'not found', 404
        if path.startswith('/Woxiao_WebService/WebApp/') and name.endswith('.html'):
            page = S['data']['WebAppPages'].get(name[:-5])
            if not page:
                return 'not found', 404
            with open(os.path.join(HERE, page), 'rb') as f:
                return f.read(), 200, 'text/html; charset=utf-8'
        if name == 'Login.ashx':
            t, r = check_pwd(q)
            if r:
                return {'Result': r}
            key = str(uuid.uuid4())
            S['keys'][key] = t['TeacherID']
            cs = [course(c['CourseID']) for c in t['Classes']]
            return {'Result': 0, 'UserID': t['TeacherID'], 'LoginName': t['TeacherMobile'], 'SessionKey': key,
                    'TeacherName': t['TeacherName'], 'Sex': t['Sex'], 'Courses': [c for i, c in enumerate(cs) if c and c not in cs[:i]]}
        if name == 'Validate.ashx':
            return str(check_pwd(q)[1])
        if name == 'Upload.ashx':
            if not q.get('ImageID') or not body:
                return '1'
            S['images'][q['ImageID']] = (body, body)  # (big, small)
            return '0'
        t = by_key(q.get('SessionKey'))
        if name == 'ChangeMobile.ashx':
            mobile = q.get('Mobile', '')
            if not t:
                return '1'
            if any(x['TeacherMobile'] == mobile and x is not t for x in teachers()):
                return '2'
            t['TeacherMobile'] = mobile
            return '0'
        if not t:
            return 'bad session key', 403
        if name == 'GetJson.ashx':
            return get_json(t, int(q.get('Type', 0)), q)
        if name == 'Image.ashx':
            if q.get('Type') == '1':
                data = icon(q)
            else:
                img = S['images'].get(q.get('ImageID'))
                data = img and img[0 if q.get('Size') == '0' else 1]
            return (data, 200, 'image/jpeg') if data else ('not found', 404)
        return 'not found', 404

    def log_message(self, *a):
        pass


def main():
    p = argparse.ArgumentParser()
    p.add_argument('--port', type=int, default=19000)
    p.add_argument('--http', type=int, default=19080)
    p.add_argument('--data', default=os.path.join(HERE, 'school.json'))
    a = p.parse_args()
    base = 'http://127.0.0.1:%d' % a.http
    load(a.data, base)
    ss = SocketServer(('127.0.0.1', a.port), Conn)
    hs = ThreadingHTTPServer(('127.0.0.1', a.http), Web)
    hs.data_path, hs.base = a.data, base
    threading.Thread(target=ss.serve_forever, daemon=True).start()
    print('stub ready', flush=True)
    try:
        hs.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == '__main__':
    main()
