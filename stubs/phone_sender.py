# Stand-in for the phone of the wireless import: answers every GET on port 8080 with the UTF-8 TXT book
# named on the command line, split at the local import's headings, as NovelPayload's JSON.
import json, re, sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from pathlib import Path

book = Path(sys.argv[1])
# Text before the first heading, unless blank, is a chapter named after the book.
parts = re.split(r"(?m)^(?=[ \t\u3000]*第[0-9０-９零〇一二两三四五六七八九十百千万]+[章节回卷])", book.stem + "\n" + book.read_text("utf-8"))
chapters = [{"title": t.strip(), "content": c} for t, _, c in (part.partition("\n") for part in parts)]
chapters = [c for i, c in enumerate(chapters) if i or c["content"].strip()]
body = json.dumps({"bookName": book.stem, "chapters": chapters}).encode()


class Sender(BaseHTTPRequestHandler):
    def do_GET(self):
        self.send_response(200)
        self.end_headers()
        self.wfile.write(body)


HTTPServer(("", 8080), Sender).serve_forever()
