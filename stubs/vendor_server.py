#!/usr/bin/env python3
"""Stand-in for the vendor's check-in server (vendor.example), which can't be had here.

Serves GET /private-call-gate/apk/latest.json with the version given at start and takes the
anonymous ping on POST /api/app/ping, printing what it received. It listens with HTTPS on
127.0.0.1:443 under a certificate for vendor.example that it makes at start, and writes beside it
the hosts file and trust store that the run's JVM settings point at (the pom's vendorStub
profile); the app's URLs stay as they are.

    python3 stubs/vendor_server.py --version 1.4.0 [-- command to run while it serves]
"""
import argparse
import http.server
import json
import os
import ssl
import subprocess
import sys
import threading

HERE = os.path.dirname(os.path.abspath(__file__))
OUT = os.path.join(HERE, "..", "target", "vendor-stub")


class Handler(http.server.BaseHTTPRequestHandler):
    version = "1.3.1"

    def do_GET(self):
        if self.path != "/private-call-gate/apk/latest.json":
            return self.send_error(404)
        self.reply({"version": self.version})

    def do_POST(self):
        if self.path != "/api/app/ping":
            return self.send_error(404)
        body = self.rfile.read(int(self.headers.get("Content-Length", 0))).decode("utf-8")
        print("vendor stub: ping " + body, flush=True)
        self.reply({"ok": True})

    def reply(self, payload):
        data = json.dumps(payload).encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, fmt, *args):
        print("vendor stub: " + fmt % args, flush=True)


def make_certificate():
    os.makedirs(OUT, exist_ok=True)
    key, cert, store = (os.path.join(OUT, name) for name in ("key.pem", "cert.pem", "truststore.p12"))
    subprocess.run(["openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "2",
                    "-subj", "/CN=vendor.example", "-addext", "subjectAltName=DNS:vendor.example",
                    "-keyout", key, "-out", cert], check=True, capture_output=True)
    if os.path.exists(store):
        os.remove(store)
    subprocess.run(["keytool", "-importcert", "-noprompt", "-alias", "vendor", "-file", cert,
                    "-keystore", store, "-storetype", "PKCS12", "-storepass", "vendorstub"],
                   check=True, capture_output=True)
    with open(os.path.join(OUT, "hosts"), "w") as hosts:
        hosts.write("127.0.0.1 vendor.example\n")
    return key, cert


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--version", default="1.4.0", help="version that latest.json offers")
    parser.add_argument("--port", type=int, default=443)
    parser.add_argument("command", nargs=argparse.REMAINDER, help="run this while serving, then stop")
    args = parser.parse_args()
    Handler.version = args.version
    key, cert = make_certificate()
    server = http.server.ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(cert, key)
    server.socket = context.wrap_socket(server.socket, server_side=True)
    print(f"vendor stub: offering version {args.version} on https://vendor.example:{args.port}", flush=True)
    command = [part for part in args.command if part != "--"]
    if not command:
        server.serve_forever()
        return
    threading.Thread(target=server.serve_forever, daemon=True).start()
    sys.exit(subprocess.run(command).returncode)


if __name__ == "__main__":
    main()
