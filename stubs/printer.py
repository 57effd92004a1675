#!/usr/bin/env python3
"""Stand-in for an Epson ePOS network printer (the device can't be had here).

Listens on 127.0.0.1:8008 (or the port given as first argument). POST /cgi-bin/epos/service.cgi
takes a SOAP envelope whose body is an epos-print request: it prints the request's text, feeds
and cuts to its output and answers success="true"; a body that is no XML (ParseError) or no
epos-print request (SchemaError) is answered success="false" with that code.
"""
import sys
import xml.etree.ElementTree as ET
from http.server import BaseHTTPRequestHandler, HTTPServer

SOAP = "http://schemas.xmlsoap.org/soap/envelope/"
EPOS = "http://www.epson-pos.com/schemas/2011/03/epos-print"


def render(request):
    """The receipt as text: each <text>'s content, <feed> lines and a line for <cut>."""
    out = []
    for element in request:
        tag = element.tag.split("}")[-1]
        if tag == "text" and element.text:
            out.append(element.text)
        elif tag == "feed":
            out.append("\n" * int(element.get("line", "1")))
        elif tag == "cut":
            out.append("\n" + "-" * 8 + " cut " + "-" * 8 + "\n")
    return "".join(out)


def answer(success, code=""):
    return ('<?xml version="1.0" encoding="utf-8"?>\n<s:Envelope xmlns:s="%s"><s:Body>'
            '<response xmlns="%s" success="%s" code="%s" status="251658262" battery="0"/>'
            '</s:Body></s:Envelope>' % (SOAP, EPOS, "true" if success else "false", code))


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        if not self.path.startswith("/cgi-bin/epos/service.cgi"):
            self.send_error(404)
            return
        body = self.rfile.read(int(self.headers.get("Content-Length", 0)))
        try:
            request = ET.fromstring(body).find("{%s}Body/{%s}epos-print" % (SOAP, EPOS))
            reply = answer(False, "SchemaError") if request is None else answer(True)
        except ET.ParseError:
            request, reply = None, answer(False, "ParseError")
        if request is not None:
            print("printer: receipt\n" + render(request), flush=True)
        data = reply.encode()
        self.send_response(200)
        self.send_header("Content-Type", "text/xml; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, fmt, *args):
        print("printer: " + fmt % args, flush=True)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8008
    print("printer on 127.0.0.1:%d" % port, flush=True)
    HTTPServer(("127.0.0.1", port), Handler).serve_forever()
