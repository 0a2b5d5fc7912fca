#!/usr/bin/env python3
"""A plain stand-in for the ad server that the SDK's api.adserver.example/phone/ endpoints name.

It is not a rebuild of that ad service: it answers /phone/get.php from inventory.json beside it
(by slotid, then appid, else "default"), answers sign-in, stat reports and clktype-1 click urls,
serves a few generated files, and records every request so a run can read them at /phone/hits.

Usage: python3 server.py --port N   (0 = an ephemeral port); the first stdout line gives the url.
"""
import argparse, hashlib, io, json, os, struct, threading, zipfile, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))


def make_apk():
    buf = io.BytesIO()
    with zipfile.ZipFile(buf, "w", zipfile.ZIP_DEFLATED) as z:
        for name, data in (("AndroidManifest.xml", b"<manifest package=\"com.example.demoapp\"/>"),
                           ("classes.dex", b"dex\n035\0")):
            z.writestr(zipfile.ZipInfo(name, (1980, 1, 1, 0, 0, 0)), data)
    return buf.getvalue()


def make_png(w=8, h=8, rgb=(0x20, 0x80, 0xE0)):
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    rows = b"".join(b"\0" + bytes(rgb) * w for _ in range(h))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b""))


APK = make_apk()
APK_MD5 = hashlib.md5(APK).hexdigest()
APK_TYPE = "application/vnd.android.package-archive"
FILES = {
    "/phone/file/app.apk": (APK_TYPE, APK),
    "/phone/file/bad.apk": (APK_TYPE, APK + b"corrupt"),
    "/phone/file/img.png": ("image/png", make_png()),
    "/phone/file/video.mp4": ("video/mp4", b"\0\0\0\x18ftypmp42\0\0\0\0mp42isom"),
    "/phone/landing.html": ("text/html; charset=utf-8",
                            b"<html><body><h1>Landing page</h1></body></html>"),
}

hits, lock, flaky_counts = [], threading.Lock(), {}


class Handler(BaseHTTPRequestHandler):
    inventory, base = {}, ""

    def do_GET(self):
        self.handle_any()

    def do_POST(self):
        self.handle_any()

    def do_HEAD(self):
        self.handle_any(head=True)

    def handle_any(self, head=False):
        length = int(self.headers.get("Content-Length") or 0)
        body = self.rfile.read(length).decode("utf-8", "replace") if length else ""
        url = urlsplit(self.path)
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        self.head = head
        with lock:
            if url.path == "/phone/hits":
                self.send(200, "application/json", json.dumps(hits).encode())
                if query.get("clear") == "1":
                    hits.clear()
                return
            hits.append({"method": self.command, "path": self.path, "body": body})
        if url.path == "/phone/get.php":
            self.send_json(self.ad(self.json_body(body)))
        elif url.path == "/phone/signin.php":
            self.send_json({"ret": 0, "aid": self.json_body(body).get("appid"), "rid": "r1",
                            "url": self.base + "/phone/", "slf": "1", "pkgList": []})
        elif url.path == "/phone/stat.php":
            self.send_json({"ret": 0})
        elif url.path == "/phone/gdt_click.php":
            self.send_json({"ret": 0, "data": {"clickid": "clk42", "dstlink": self.base
                            + "/phone/landing.html?from=gdt&dx=__DOWN_X__"}})
        elif url.path.startswith("/phone/track/"):
            self.send(200, "text/plain", b"ok")
        elif url.path == "/phone/file/download" and query.get("id") == "app":
            self.send(200, APK_TYPE, APK)
        elif url.path == "/phone/file/flaky.apk":
            key = query.get("key", "")
            with lock:
                flaky_counts[key] = flaky_counts.get(key, 0) + 1
                failing = flaky_counts[key] <= int(query.get("fail", "0"))
            if failing:
                self.send(500, "text/plain", b"flaky failure")
            else:
                self.send(200, APK_TYPE, APK)
        elif url.path in FILES:
            self.send(200, *FILES[url.path])
        else:
            self.send(404, "text/plain", b"not found")

    @staticmethod
    def json_body(body):
        try:
            value = json.loads(body)
            return value if isinstance(value, dict) else {}
        except ValueError:
            return {}

    def ad(self, req):
        slotid = str(req.get("slotid"))
        slot = self.inventory.get(slotid) or {}
        appid = req.get("appid")
        ad = slot[appid] if isinstance(appid, str) and appid in slot else slot.get("default")
        if not ad:
            return {"res": 1, "msg": "no ad for " + slotid}
        text = json.dumps(dict(ad, res=0)).replace("{base}", self.base).replace("{apk_md5}", APK_MD5)
        return json.loads(text)

    def send_json(self, obj):
        self.send(200, "application/json; charset=utf-8", json.dumps(obj).encode())

    def send(self, code, ctype, data):
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        if not self.head:
            self.wfile.write(data)

    def log_message(self, fmt, *args):
        pass


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--port", type=int, default=0)
    args = parser.parse_args()
    with open(os.path.join(HERE, "inventory.json"), encoding="utf-8") as f:
        Handler.inventory = json.load(f)
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    server.daemon_threads = True
    Handler.base = "http://127.0.0.1:%d" % server.server_address[1]
    print("adserver listening on " + Handler.base, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
