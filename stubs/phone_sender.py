# Stand-in for the phone-side sender of the wireless import, another program: splits a UTF-8 TXT book at
# the local import's heading lines and answers every GET on port 8080 with it as NovelPayload's JSON.
# Run: python3 stubs/phone_sender.py book.txt
import json, re, sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from pathlib import Path

book = Path(sys.argv[1])
parts = re.split(r"(?m)^(?=[ \t\u3000]*第[0-9０-９零〇一二两三四五六七八九十百千万]+[章节回卷])", book.read_text("utf-8"))
# Text before the first heading is a chapter only when it isn't blank.
chapters = [{"title": book.stem, "content": parts[0]}] if parts[0].strip() else []
for part in parts[1:]:
    title, _, content = part.partition("\n")
    chapters.append({"title": title.strip(), "content": content})
body = json.dumps({"bookName": book.stem, "chapters": chapters}).encode()


class Sender(BaseHTTPRequestHandler):
    def do_GET(self):
        self.send_response(200)
        self.end_headers()
        self.wfile.write(body)


HTTPServer(("", 8080), Sender).serve_forever()
