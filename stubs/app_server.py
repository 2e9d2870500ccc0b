#!/usr/bin/env python3
"""Stand-in for the app server that keeps the devices' push registrations, which can't be had here.

It takes the app's registration post (form fields appId and regId) on any path, records it in
memory, prints it and answers 200; a post missing either field gets 400.
Start: python3 stubs/app_server.py [port]   (port 8090 unless given; listens on 127.0.0.1 only)
"""
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs

registrations = {}


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        length = int(self.headers.get('Content-Length') or 0)
        form = parse_qs(self.rfile.read(length).decode('utf-8'))
        app_id = form.get('appId', [''])[0]
        reg_id = form.get('regId', [''])[0]
        if not app_id or not reg_id:
            self.send_response(400)
        else:
            registrations[app_id] = reg_id
            print(f'registered appId={app_id} regId={reg_id}', flush=True)
            self.send_response(200)
        self.send_header('Content-Length', '0')
        self.end_headers()

    def log_message(self, format, *args):
        pass


port = int(sys.argv[1]) if len(sys.argv) > 1 else 8090
server = HTTPServer(('127.0.0.1', port), Handler)
print(f'app server stand-in on http://127.0.0.1:{port}/', flush=True)
server.serve_forever()
