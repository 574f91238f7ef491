#!/usr/bin/env python3
"""Replacement for the iTunes Search API (a server these machines can't reach), for the
online-song screen (ItunesApiHelper). Answers GET /search?term=... with the audio files of a
folder whose names hold every word of the term, as JSON shaped like the real API's answer,
and serves those files as the previews and artwork.png as every track's artwork.

Start: python3 stubs/itunes/itunes_server.py FOLDER PORT
Point the app at it with the system property -Ditunes.host=http://127.0.0.1:PORT
A file named "Artist - Title.m4a" gives that artist and title.
"""
import json
import os
import sys
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, quote, unquote, urlparse

AUDIO = ('.m4a', '.mp3', '.aac', '.wav')
ARTWORK = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'artwork.png')


class Handler(BaseHTTPRequestHandler):

    def do_GET(self):
        url = urlparse(self.path)
        if url.path == '/search':
            self.search(parse_qs(url.query).get('term', [''])[0])
        elif url.path == '/artwork.png':
            self.send_file(ARTWORK, 'image/png')
        elif url.path.startswith('/preview/'):
            name = os.path.basename(unquote(url.path[len('/preview/'):]))
            self.send_file(os.path.join(FOLDER, name), 'audio/mp4')
        else:
            self.send_error(404)

    def search(self, term):
        words = term.lower().split()
        base = 'http://127.0.0.1:%d' % PORT
        results = []
        for name in sorted(os.listdir(FOLDER)):
            stem, ext = os.path.splitext(name)
            if ext.lower() in AUDIO and all(w in name.lower() for w in words):
                artist, _, title = stem.rpartition(' - ')
                results.append({'kind': 'song', 'trackId': zlib.crc32(name.encode()) & 0x7fffffff,
                                'artistName': artist or 'Unknown artist', 'trackName': title,
                                'previewUrl': base + '/preview/' + quote(name),
                                'artworkUrl100': base + '/artwork.png'})
        self.send_body(json.dumps({'resultCount': len(results), 'results': results}).encode(),
                       'text/javascript; charset=utf-8')

    def send_file(self, path, content_type):
        if not os.path.isfile(path):
            self.send_error(404)
            return
        with open(path, 'rb') as f:
            self.send_body(f.read(), content_type)

    def send_body(self, body, content_type):
        self.send_response(200)
        self.send_header('Content-Type', content_type)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == '__main__':
    FOLDER, PORT = sys.argv[1], int(sys.argv[2])
    ThreadingHTTPServer(('127.0.0.1', PORT), Handler).serve_forever()
