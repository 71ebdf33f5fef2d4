#!/usr/bin/python3
# Stand-in for the news API server (news-api.example, api.example, publisher.example, ...) that
# can't be had here. It serves HTTPS on 443 and plain HTTP on 80 from one process, computes every
# answer from the request and the items in news.json, and keeps what the app posts in memory.
#
# usage: news_server.py DATA_JSON CERT_PEM KEY_PEM LOG_DIR

import html as markup
import json
import os
import ssl
import struct
import sys
import threading
import time
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

PAGE_SIZE = 10
# MagazineActivity sends no "l" and asks for the next page when the card ten from the end shows, after
# its headlines row and categories card and with the headlines taken out: it needs longer pages
MAGAZINE_PAGE_SIZE = 25
REGIONS = ("ba", "rs", "hr", "me")
CAPITALS = {"ba": (43.8563, 18.4131), "rs": (44.7866, 20.4489),
            "hr": (45.8150, 15.9819), "me": (42.4304, 19.2594)}
MEDIA_HOST = "newsportal.example"
VIDEO_SIZE = (1280, 720)
FOLD = str.maketrans({"č": "c", "ć": "c", "š": "s", "ž": "z", "đ": "dj",
                      "Č": "c", "Ć": "c", "Š": "s", "Ž": "z", "Đ": "dj"})

lock = threading.Lock()
started = time.time()
items = []          # News objects as Gson reads them
snippets = {}       # id -> list of HTML snippets
region_of = {}      # source -> country
engaged = {}        # source -> bool (admin toggles)
beta = set()
users = {}          # uniqueId -> stored user (with "userId" and "updated")
records = {"reports": [], "users": [], "shares": [], "sources": [], "edits": [], "notifications": []}
logger = []         # admin logger lines, newest first
log_dir = "."


def fold(text):
    text = text.lower().translate(FOLD)
    return " ".join("".join(c if c.isalnum() else " " for c in text).split())


def now_ms():
    return int(time.time() * 1000)


def load(path):
    data = json.load(open(path, encoding="utf-8"))
    region_of.update(data["sources"])
    for source in data["sources"]:
        engaged[source] = source not in data.get("disabled", [])
    beta.update(data.get("beta", []))
    start = now_ms()
    for raw in data["news"]:
        nid = raw["id"]
        # nightlife galleries are the portal's own photos, served over https
        base = ("https://" if raw["category"] == "nightlife" else "http://") + MEDIA_HOST
        image = "%s/img/lg/%d.png" % (base, nid)
        gallery = raw.get("gallery", 0)
        images = [image] + ["%s/img/lg/%d-%d.png" % (base, nid, k) for k in range(1, gallery)] if gallery else []
        videos = []
        for k, kind in enumerate(raw.get("videos", []), 1):
            if kind == "player":
                videos.append("http://%s/player/%d-%d" % (MEDIA_HOST, nid, k))
            else:
                videos.append("http://%s/video/%d-%d.%s" % (MEDIA_HOST, nid, k, kind))
        tags = raw.get("tags", [])
        comments = raw.get("comments", [])
        snippets[nid] = raw.get("snippets", [])
        items.append({
            "id": nid, "visits": raw.get("visits", 0), "shares": raw.get("shares", 0),
            "link": "http://portal.example/izvor/%s/%d" % (raw["source"], nid),
            "image": image, "title": raw["title"], "category": raw["category"],
            "subcategory": raw.get("subcategory", ""), "description": raw.get("description", ""),
            "article": raw.get("article", ""),
            "search": " ".join([fold(raw["title"])] + ["[tag]" + fold(t) for t in tags]),
            "source": raw["source"], "hash": "%08x" % zlib.crc32(("%s/%d" % (raw["source"], nid)).encode()),
            "images": images, "videos": videos, "tags": tags, "simpleComments": comments,
            "date": start - raw["age"] * 60000, "valid": raw.get("valid", True),
            "recommended": raw.get("recommended", False), "digested": False,
            "notificationSent": raw.get("notificationSent", False), "notified": False,
            "isArticle": bool(raw.get("article")), "hasSnippets": bool(snippets[nid]),
            "iCount": len(images), "vCount": len(videos), "scCount": len(comments)})


def split(value):
    # "0" is what the app sends for an empty selection (Utils.getUrlIds)
    return [v for v in (value or "").split(",") if v and v != "0"]


def newest(lst):
    return sorted(lst, key=lambda n: -n["date"])


def by_score(lst):
    return sorted(lst, key=lambda n: (-(n["visits"] + n["shares"]), -n["date"]))


def within(lst, hours):
    limit = now_ms() - hours * 3600000
    return [n for n in lst if n["date"] >= limit]


def visible(q, region, categories=None):
    """Items a feed may show: valid, engaged non-beta sources, the s sources (else the header's
    country), the c categories (else all but junk and nightlife), and the sc/vt/mt/it filters."""
    sources = split(q.get("s"))
    categories = categories or split(q.get("c"))
    out = []
    for n in items:
        if not n["valid"] or not engaged.get(n["source"], True) or n["source"] in beta:
            continue
        if sources:
            if n["source"] not in sources:
                continue
        elif region in REGIONS and region_of.get(n["source"]) != region:
            continue
        if categories:
            if n["category"] not in categories:
                continue
        elif n["category"] in ("junk", "nightlife"):
            continue
        if q.get("sc") and n["subcategory"] != q["sc"]:
            continue
        if (q.get("t") == "video" or q.get("vt") == "video") and not n["videos"]:
            continue
        if q.get("mt") == "media" and not n["hasSnippets"]:
            continue
        if q.get("it") == "gallery" and n["iCount"] < 2:
            continue
        out.append(n)
    return newest(out)


def related(base, pool):
    tags = set(fold(t) for t in base["tags"])
    scored = []
    for n in pool:
        if n["id"] == base["id"]:
            continue
        score = 2 * len(tags & set(fold(t) for t in n["tags"])) + (n["category"] == base["category"])
        if score:
            scored.append((score, n))
    scored.sort(key=lambda sn: (-sn[0], -sn[1]["date"]))
    return [n for _, n in scored]


def find(value):
    for n in items:
        if str(n["id"]) == value or value in n["videos"]:
            return n
    return None


def news_data(path, q, region):
    began = time.time()
    t = "nightlife" if path.endswith("/nightlife") else (q.get("t") or "recommended")
    page = int(q.get("p") or 1)
    size = int(q.get("l") or (MAGAZINE_PAGE_SIZE if t == "magazine" else PAGE_SIZE))
    ids = split(q.get("ids"))
    out = {"message": "", "results": 0, "millis": 0, "newsList": [], "headlines": [],
           "bonusList1": [], "bonusList2": [],
           "settings": {"enabled": True, "errorMessage": "", "errorButtonText": "", "errorButtonActionUrl": ""}}
    paged = True
    with lock:
        if t == "recommended":
            pool = visible(q, region)
            lst = [n for n in pool if n["recommended"]]
            if page == 1:
                first = lst[:size]
                out["headlines"] = [n for n in pool if n["notificationSent"] and n not in first][:5]
                out["bonusList1"] = by_score(within(pool, 24))[:PAGE_SIZE]
                out["bonusList2"] = [n for n in pool if n["videos"]][:PAGE_SIZE]
        elif t in ("default", "selected"):
            lst = visible(q, region)
        elif t == "hot":
            lst, paged = by_score(within(visible(q, region), int(q.get("i") or 24))), False
        elif t == "video":
            pool = visible(q, region)
            lst = by_score(within(pool, 168)) if q.get("vt") == "hot" else pool
        elif t == "nightlife":
            lst = visible(q, region, ["nightlife"])
        elif t in ("distinct", "update"):
            lst, paged = newest([n for n in items if str(n["id"]) in ids]), False
        elif t == "search":
            word = fold(q.get("q") or "")
            lst = [n for n in visible(q, region) if word and (word in fold(n["title"]) or word in n["search"]
                                                            or any(word in fold(x) for x in n["tags"]))]
        elif t == "related":
            base = find(q.get("id") or "")
            lst = related(base, visible(q, region)) if base else []
        elif t == "magazine":
            pool = visible(q, region)
            lst = pool
            if page == 1:
                chosen = newest([n for n in items if str(n["id"]) in ids])
                out["headlines"] = chosen or [n for n in pool if n["recommended"]][:5]
                out["bonusList1"] = by_score(within(pool, 24))[:PAGE_SIZE]
                out["bonusList2"] = [n for n in pool if n["videos"]][:PAGE_SIZE]
        elif t == "admin":
            if q.get("at") == "beta":
                lst = newest([n for n in items if n["source"] in beta])
            elif q.get("at") == "invalid":
                lst = newest([n for n in items if not n["valid"]])
            else:
                lst, out["message"] = [], "nepoznat admin filter: %s" % q.get("at")
        elif t == "single":
            base = find(q.get("id") or "") or next((n for n in items if q.get("h") and n["hash"] == q["h"]), None)
            lst, paged = [], False
            if base:
                base["visits"] += 1
                lst = [base]
                # ArticleActivity: bonusList1 = latest news, bonusList2 = related news (its country)
                pool = visible(dict(q, s=""), region_of.get(base["source"], ""))
                out["bonusList1"] = [n for n in pool if n is not base][:size]
                out["bonusList2"] = related(base, pool)[:size]
        else:
            lst, out["message"] = [], "nepoznat tip: %s" % t
        out["results"] = len(lst)
        if paged:
            out["newsList"] = lst[(page - 1) * size:page * size]
        else:
            out["newsList"] = lst if page <= 1 else []
        # millis is the time the server spent on the request; MainActivity3 compares it with 1200 ms
        out["millis"] = int((time.time() - began) * 1000)
        return json.dumps(out, ensure_ascii=False)


def admin_info():
    with lock:
        day = now_ms() - 86400000
        latest = max([u.get("appVersionCode", 0) for u in users.values()] or [0])
        on_latest = [u for u in users.values() if u.get("appVersionCode", 0) == latest]
        infos = []
        for source in sorted(region_of):
            own = newest([n for n in items if n["source"] == source])
            oldest = own[-1]["date"] if own else now_ms()
            hours = max(1.0, (now_ms() - oldest) / 3600000.0)      # span of the source's items
            initial = max(1.0, (started * 1000 - oldest) / 3600000.0)  # the same span at startup
            gaps = [(a["date"] - b["date"]) / 60000 for a, b in zip(own, own[1:])]
            infos.append({"engaged": engaged[source], "sourceName": source,
                          "triggerTime": own[0]["date"] if own else 0,
                          "triggerAvgTime": int(sum(gaps) / len(gaps)) if gaps else 0,
                          "newsCount": len(own),
                          "newsAvgDailyCount": "%.2f" % (len(own) * 24 / max(24.0, hours)),
                          "newsAvgHourlyCount": "%.2f" % (len(own) / hours),
                          "initialNewsAvgCount": "%.2f" % (len(own) * 24 / max(24.0, initial))})
        return json.dumps({
            "updateOn": True, "runningTime": int((time.time() - started) / 60),
            "totalUsers": len(users), "lastUserId": max([u["userId"] for u in users.values()] or [0]),
            "activeToday": len([u for u in users.values() if u["updated"] >= day]),
            "latestUpdate": len(on_latest),
            "notificationsOn": len([u for u in on_latest if u.get("notifications")]),
            "totalNews": len(items), "invalidNews": len([n for n in items if not n["valid"]]),
            "totalVisits": sum(n["visits"] for n in items),
            "logger": logger[:100], "settingsInfo": infos}, ensure_ascii=False)


def note(kind, entry, line):
    entry = dict(entry, time=now_ms())
    records[kind].append(entry)
    logger.insert(0, "%s <b>%s</b> %s" % (time.strftime("%d.%m. %H:%M"), kind, markup.escape(line)))
    return entry


def post(path, body, headers):
    """Handles the app's POST/PUT calls; returns (status, answer object)."""
    with lock:
        if path == "/via/api/v4/share":
            n = find(str(body.get("newsId")))
            if not n:
                return 404, {"message": "nema vijesti %s" % body.get("newsId")}
            n["shares"] += 1
            note("shares", {"newsId": n["id"], "userUniqueId": body.get("userUniqueId")}, "#%d" % n["id"])
            return 200, {"newsId": n["id"], "shares": n["shares"]}
        if path == "/via/api/v4/report":
            entry = note("reports", {"id": body.get("id"), "message": body.get("message"),
                                     "userId": headers.get("calrodex_user_id")},
                         "#%s: %s" % (body.get("id"), body.get("message")))
            with open(os.path.join(log_dir, "reports.log"), "a", encoding="utf-8") as f:
                f.write(json.dumps(entry, ensure_ascii=False) + "\n")
            return 200, entry
        if path == "/via/api/v4/user":
            uid = body.get("uniqueId") or headers.get("calrodex_user_id") or ""
            old = users.get(uid)
            user = dict(body, userId=old["userId"] if old else len(users) + 1, updated=now_ms())
            if not user.get("latitude") and not user.get("longitude"):
                user["latitude"], user["longitude"] = CAPITALS.get(user.get("locale"), (0.0, 0.0))
            users[uid] = user
            note("users", user, "%s (%s)" % (uid, user.get("locale")))
            return 200, user
        if path == "/via/api/admin/v1/source":
            source = body.get("source")
            if source not in engaged:
                return 404, {"message": "nema izvora %s" % source}
            engaged[source] = str(body.get("engaged")).lower() == "true"
            note("sources", {"source": source, "engaged": engaged[source]}, "%s %s" % (source, engaged[source]))
            return 200, {"source": source, "engaged": engaged[source]}
        if path == "/via/api/admin/v1/news":
            n = find(str(body.get("id")))
            if not n:
                return 404, {"message": "nema vijesti %s" % body.get("id")}
            for key in ("valid", "recommended", "notificationSent"):
                if isinstance(body.get(key), bool):
                    n[key] = body[key]
            note("edits", {"id": n["id"], "valid": n["valid"], "recommended": n["recommended"],
                           "notificationSent": n["notificationSent"]}, "#%d" % n["id"])
            return 200, n
        if path == "/via/api/admin/v1/notification":
            n = find(str(body.get("id")))
            if not n:
                return 404, {"message": "nema vijesti %s" % body.get("id")}
            send = not n["notificationSent"] or str(body.get("force")).lower() == "true"
            if send:
                n["notificationSent"] = n["recommended"] = True
            note("notifications", {"id": n["id"], "sent": send}, "#%d %s" % (n["id"], send))
            return 200, {"id": n["id"], "sent": send}
    return 404, {"message": "nepoznata putanja %s" % path}


def png(seed):
    w, h = 16, 9
    color = struct.pack(">I", zlib.crc32(seed.encode()))[:3]
    raw = b"".join(b"\x00" + color * w for _ in range(h))

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


def has_video(name):
    # "15-2.m3u8", its variant "15-2.720p.m3u8" and segment "15-2.ts" belong to the item's second video
    stem = name.split(".")[0]
    with lock:
        return any(v.rsplit("/", 1)[-1].split(".")[0] == stem for n in items for v in n["videos"])


def mp4(width, height):
    # a file type box and a movie box whose one track header ("tkhd", version 0) gives the size
    def box(kind, data):
        return struct.pack(">I", 8 + len(data)) + kind + data
    tkhd = (b"\x00\x00\x00\x07" + struct.pack(">5I", 0, 0, 1, 0, 0) + bytes(16)
            + struct.pack(">9I", 0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000)
            + struct.pack(">2I", width << 16, height << 16))
    return box(b"ftyp", b"isom\x00\x00\x02\x00isomiso2") + box(b"moov", box(b"trak", box(b"tkhd", tkhd)))


def html(body):
    return ('<!DOCTYPE html><html><head><meta charset="utf-8">'
            '<meta name="viewport" content="width=device-width"></head><body>%s</body></html>' % body)


class Handler(BaseHTTPRequestHandler):

    def answer(self, status, body, kind="application/json; charset=utf-8"):
        data = body.encode("utf-8") if isinstance(body, str) else body
        self.send_response(status)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        url = urlsplit(self.path)
        path = url.path
        q = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        host = (self.headers.get("Host") or "").split(":")[0].lower()
        if path in ("/via/api/v4/news", "/via/api/v4/nightlife"):
            self.answer(200, news_data(path, q, self.headers.get("calrodex_region", "")))
        elif path == "/via/api/admin/v1/info":
            self.answer(200, admin_info())
        elif path == "/snippets":
            with lock:
                n = next((n for n in items if q.get("hash") and n["hash"] == q["hash"]), None)
                parts = snippets.get(n["id"], []) if n else []
            body = "".join('<div class="snippet">%s</div>' % s for s in parts) or "snippets not found"
            self.answer(200, html(body), "text/html; charset=utf-8")
        elif path.startswith("/img/"):
            self.answer(200, png(path), "image/png")
        elif path.startswith("/video/"):
            name = path.rsplit("/", 1)[-1]
            if not has_video(name):
                self.answer(404, json.dumps({"message": "nepoznat video %s" % name}))
            elif name.endswith(".720p.m3u8"):
                self.answer(200, "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:1\n#EXTINF:1.0,\n%s.ts\n#EXT-X-ENDLIST\n"
                            % name[:-10], "application/vnd.apple.mpegurl")
            elif name.endswith(".m3u8"):
                self.answer(200, "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=2000000,RESOLUTION=%dx%d\n%s.720p.m3u8\n"
                            % (VIDEO_SIZE + (name[:-5],)), "application/vnd.apple.mpegurl")
            else:
                kind = "video/mp4" if name.endswith(".mp4") else "video/mp2t"
                self.answer(200, mp4(*VIDEO_SIZE), kind)
        elif path.startswith("/player/"):
            # a player page that names its file only inside a script, as VideoBurglar expects
            file_url = ("http://%s/video/%s.mp4" % (host or MEDIA_HOST, path[8:])).replace("/", "\\/")
            self.answer(200, html('<div id="player"></div><script>var playerConfig = {"file":"%s",'
                                  '"autoplay":false};</script>' % file_url), "text/html; charset=utf-8")
        elif path == "/__records":
            with lock:
                self.answer(200, json.dumps(records, ensure_ascii=False, indent=1))
        elif path == "/" and host == "www.checkip.org":
            self.answer(200, html('<h1>Your IP Address: <span style="color: #5d9bD3;">%s</span></h1>'
                                  % self.client_address[0]), "text/html; charset=utf-8")
        else:
            self.answer(404, json.dumps({"message": "nepoznata putanja %s" % path}))

    def do_POST(self):
        raw = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        # DataService.postJson writes each char's low byte, so non-UTF-8 bodies are read as Latin-1
        try:
            text = raw.decode("utf-8")
        except UnicodeDecodeError:
            text = raw.decode("latin-1")
        try:
            body = json.loads(text.strip(), strict=False) if text.strip() else {}
        except ValueError as e:
            self.answer(400, json.dumps({"message": "neispravan JSON: %s" % e}))
            return
        status, result = post(urlsplit(self.path).path, body if isinstance(body, dict) else {}, self.headers)
        self.answer(status, json.dumps(result, ensure_ascii=False))

    do_PUT = do_POST


class Server(ThreadingHTTPServer):
    daemon_threads = True

    def handle_error(self, request, client_address):
        if not isinstance(sys.exc_info()[1], (ConnectionError, ssl.SSLError, TimeoutError)):
            super().handle_error(request, client_address)


def main():
    global log_dir
    data, cert, key, log_dir = sys.argv[1:5]
    load(data)
    plain = Server(("127.0.0.1", 80), Handler)
    secure = Server(("127.0.0.1", 443), Handler)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(cert, key)
    # the handshake runs in the request's thread, so a stalled client can't block accept()
    secure.socket = context.wrap_socket(secure.socket, server_side=True, do_handshake_on_connect=False)
    threading.Thread(target=plain.serve_forever, daemon=True).start()
    print("news server: %d items, listening on 127.0.0.1:80 and :443" % len(items), flush=True)
    secure.serve_forever()


if __name__ == "__main__":
    main()
