#!/usr/bin/env python3
"""Stand-in for the print agent's back end (the real one can't be had here).

Listens on 127.0.0.1:8787 (or the port given as first argument) and keeps its state in memory.
The app calls POST /rpc/<name> with a JSON object:
  printer_agent_pair      {p_code, p_label}                   -> {ok, token, agentId, label}
  printer_agent_heartbeat {p_token, p_printer_ip}             -> {ok}
  printer_agent_pending   {p_token}                           -> {ok, jobs: [{id, kind, payload}]}
  printer_agent_mark      {p_token, p_job_id, p_ok, p_error}  -> {ok}
A call with an unknown token is refused with 401.
For the person running it:
  POST /admin/codes {code}           issues a pairing code (each code pairs once)
  POST /admin/jobs  {kind, payload}  queues a print job
  GET  /admin/state                  agents and jobs
"""
import json
import secrets
import sys
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from threading import Lock

codes = set()   # issued, not yet used
agents = {}     # token -> {agentId, label, printerIp, lastHeartbeat}
jobs = []       # {id, kind, payload, status: queued | printed | failed, error}
lock = Lock()


def pair(body):
    code = str(body.get("p_code", "")).strip()
    if code not in codes:
        return {"ok": False, "message": "Code unbekannt oder verbraucht"}
    codes.discard(code)
    token = "pa_" + secrets.token_hex(16)
    agent = {"agentId": "agent-%d" % (len(agents) + 1), "label": body.get("p_label") or "Tablet",
             "printerIp": None, "lastHeartbeat": None}
    agents[token] = agent
    return {"ok": True, "token": token, "agentId": agent["agentId"], "label": agent["label"]}


def heartbeat(agent, body):
    agent["printerIp"] = body.get("p_printer_ip")
    agent["lastHeartbeat"] = time.strftime("%Y-%m-%dT%H:%M:%S")
    return {"ok": True}


def pending(agent, body):
    return {"ok": True, "jobs": [{k: job[k] for k in ("id", "kind", "payload")}
                                 for job in jobs if job["status"] == "queued"]}


def mark(agent, body):
    job = next((job for job in jobs if job["id"] == str(body.get("p_job_id"))), None)
    if job is None:
        return {"ok": False, "message": "Auftrag unbekannt"}
    job["status"] = "printed" if body.get("p_ok") else "failed"
    job["error"] = body.get("p_error")
    job["agentId"] = agent["agentId"]
    return {"ok": True}


CALLS = {"printer_agent_heartbeat": heartbeat, "printer_agent_pending": pending, "printer_agent_mark": mark}


class Handler(BaseHTTPRequestHandler):
    def answer(self, status, obj):
        data = json.dumps(obj, ensure_ascii=False).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        if self.path != "/admin/state":
            return self.answer(404, {"ok": False, "message": "not found"})
        with lock:
            self.answer(200, {"agents": list(agents.values()), "jobs": jobs})

    def do_POST(self):
        try:
            body = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))) or b"{}")
        except ValueError:
            return self.answer(400, {"ok": False, "message": "no JSON"})
        name = self.path.rsplit("/", 1)[-1]
        with lock:
            if self.path == "/admin/codes":
                codes.add(str(body["code"]))
                return self.answer(200, {"ok": True, "code": str(body["code"])})
            if self.path == "/admin/jobs":
                job = {"id": str(len(jobs) + 1), "kind": body.get("kind", "bon"), "payload": body["payload"],
                       "status": "queued", "error": None}
                jobs.append(job)
                return self.answer(200, {"ok": True, "id": job["id"]})
            if self.path == "/rpc/printer_agent_pair":
                return self.answer(200, pair(body))
            if not self.path.startswith("/rpc/") or name not in CALLS:
                return self.answer(404, {"ok": False, "message": "unknown call " + self.path})
            agent = agents.get(body.get("p_token"))
            if agent is None:
                return self.answer(401, {"ok": False, "message": "unknown token"})
            self.answer(200, CALLS[name](agent, body))

    def log_message(self, fmt, *args):
        print("backend: " + fmt % args, flush=True)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8787
    print("backend on 127.0.0.1:%d" % port, flush=True)
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
