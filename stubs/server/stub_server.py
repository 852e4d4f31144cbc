#!/usr/bin/env python3
# Stand-in HTTP server for the outside services of the dictation app:
#   - Youdao text API (English dictionary) and Youdao ASR (speech recognition),
#   - the Chinese word (cidian) and character (zidian) dictionary APIs,
#   - the app's own cloud word store,
#   - word pronunciation recordings (uk/us speech links),
#   - Aliyun NLS RESTful text-to-speech and Aliyun OCR (text in a photo),
#   - the WeChat sign-in (OAuth2) flow.
# Why: none of those services can be reached from this machine (no network, no
# accounts), so tests and manual checks talk to this server instead. Every answer
# is computed here for real: lookups in the shipped word lists (data/en.json,
# data/zh.json), speech from espeak-ng, recognition by pocketsphinx, OCR by
# tesseract. Python 3.11 standard library only; Debian tools are run as programs.
import argparse
import array
import base64
import collections
import hashlib
import json
import os
import random
import re
import secrets
import time
import signal
import struct
import subprocess
import sys
import tempfile
import threading
import wave
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, quote, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
APP_KEY, APP_SECRET = "YOUR_YOUDAO_APP_KEY", "YOUR_YOUDAO_APP_SECRET"
APP_CODE = "YOUR_APP_CODE"
PS_MODEL = "/usr/share/pocketsphinx/model/en-us"
VOICES = {"aida": "cmn+m3", "xiaogang": "cmn+m1", "sijia": "cmn+f2", "aijia": "cmn+f4",
          "andy": "en-us+m3", "eric": "en-us+m1", "ava": "en-us+f2", "emily": "en-us+f4"}
FORMATS = {"wav": "audio/wav", "pcm": "audio/L16", "mp3": "audio/mpeg"}


def load(name):
    with open(os.path.join(HERE, "data", name), encoding="utf-8") as f:
        return json.load(f)["words"]  # "about" says what the list is for


EN, ZH = load("en.json"), load("zh.json")


class HttpError(Exception):
    def __init__(self, status, obj):
        super().__init__(obj)
        self.status, self.obj = status, obj


def run(cmd, data=None):
    """Run a program, return its stdout bytes; raise on failure."""
    p = subprocess.run(cmd, input=data, capture_output=True)
    if p.returncode != 0:
        raise RuntimeError("%s failed: %s" % (cmd[0], p.stderr.decode(errors="replace")[-300:]))
    return p.stdout


def make_png(w, h, rgb):
    def chunk(tag, body):
        return struct.pack(">I", len(body)) + tag + body + struct.pack(">I", zlib.crc32(tag + body))
    rows = b"".join(b"\x00" + bytes(rgb) * w for _ in range(h))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b""))


# ---------------------------------------------------------------- dictionaries
def youdao_sign(app_key, q, salt, curtime):
    inp = q if len(q) <= 20 else q[:10] + str(len(q)) + q[-10:]
    return hashlib.sha256((app_key + inp + salt + curtime + APP_SECRET).encode()).hexdigest().upper()


def char_pinyin(c):
    if c in ZH:
        return ZH[c]["pinyin"]
    found = [e["pinyin"].split()[w.index(c)] for w, e in ZH.items()
             if c in w and len(e["pinyin"].split()) == len(w)]
    # a syllable with a tone mark is the character's own reading; a neutral-tone one (the 友 of 朋友) is not
    toned = [s for s in found if re.search("[āáǎàēéěèīíǐìōóǒòūúǔùǖǘǚǜ]", s)]
    return (toned or found or [None])[0]


# ---------------------------------------------------------------- speech
def fix_wav_sizes(data):
    """espeak-ng --stdout cannot seek back, so it leaves placeholder sizes; put in the real ones."""
    data = bytearray(data)
    if data[:4] == b"RIFF" and data[36:40] == b"data":
        struct.pack_into("<I", data, 4, len(data) - 8)
        struct.pack_into("<I", data, 40, len(data) - 44)
    return bytes(data)


def tts(text, voice, fmt, rate, volume, speech_rate, pitch_rate):
    wpm = int(175 * 2 ** (speech_rate / 500))
    pitch = max(0, min(99, int(50 + pitch_rate / 10)))
    with tempfile.TemporaryDirectory() as d:
        src, out = os.path.join(d, "in.wav"), os.path.join(d, "out." + fmt)
        run(["espeak-ng", "-v", voice, "-s", str(wpm), "-a", str(volume * 2), "-p", str(pitch), "-w", src],
            text.encode())
        codec = {"wav": ["-c:a", "pcm_s16le", "-bitexact"], "pcm": ["-f", "s16le", "-c:a", "pcm_s16le"],
                 "mp3": ["-c:a", "libmp3lame"]}[fmt]
        run(["ffmpeg", "-loglevel", "error", "-y", "-i", src, "-ar", str(rate), "-ac", "1"] + codec + [out])
        with open(out, "rb") as f:
            return f.read()


class Recognizer:
    """pocketsphinx restricted to the en.json words (JSGF grammar: exactly one word per utterance)."""

    def __init__(self):
        self.dir = tempfile.TemporaryDirectory(prefix="stub-asr-")
        vocab = {w.lower() for w in EN}
        lines = []
        with open(os.path.join(PS_MODEL, "cmudict-en-us.dict"), encoding="utf-8") as f:
            for line in f:
                head = re.sub(r"\(\d+\)$", "", line.split(" ", 1)[0])
                if head in vocab:
                    lines.append(line)
        self.words = sorted({re.sub(r"\(\d+\)$", "", l.split(" ", 1)[0]) for l in lines})
        self.dict_path = os.path.join(self.dir.name, "words.dict")
        self.gram_path = os.path.join(self.dir.name, "words.gram")
        with open(self.dict_path, "w", encoding="utf-8") as f:
            f.writelines(lines)
        with open(self.gram_path, "w", encoding="utf-8") as f:
            f.write("#JSGF V1.0;\ngrammar words;\npublic <word> = %s;\n" % " | ".join(self.words))

    def recognize(self, audio, fmt, rate):
        with tempfile.TemporaryDirectory() as d:
            src, dst = os.path.join(d, "in." + re.sub(r"\W", "", fmt or "bin")), os.path.join(d, "in16.wav")
            with open(src, "wb") as f:
                f.write(audio)
            inopts = ["-f", "s16le", "-ar", str(rate), "-ac", "1"] if fmt == "pcm" else []
            pcm = run(["ffmpeg", "-loglevel", "error"] + inopts + ["-i", src, "-ar", "16000", "-ac", "1",
                                                                     "-f", "s16le", "-c:a", "pcm_s16le", "-"])
            samples = array.array("h", pcm)
            if sys.byteorder == "big":
                samples.byteswap()
            # Scale to a common peak and add a little fixed-seed noise: clean synthetic speech
            # (no noise floor at all) is far from the recordings the acoustic model was trained
            # on; with this, pocketsphinx gets single words from espeak-ng right far more often.
            peak = max((abs(s) for s in samples), default=0)
            if peak < 1000:  # below about -30 dBFS: silence, nothing to recognize
                return ""
            gain, rnd = 20000 / peak, random.Random(7)
            for i, s in enumerate(samples):
                samples[i] = max(-32768, min(32767, int(s * gain + rnd.gauss(0, 200))))
            with wave.open(dst, "wb") as w:
                w.setnchannels(1)
                w.setsampwidth(2)
                w.setframerate(16000)
                w.writeframes(samples.tobytes())
            out = run(["pocketsphinx_continuous", "-hmm", os.path.join(PS_MODEL, "en-us"),
                       "-jsgf", self.gram_path, "-dict", self.dict_path, "-infile", dst, "-logfn", os.devnull])
        return " ".join(out.decode().split()).lower()


# ---------------------------------------------------------------- OCR
def ocr(image, lang, with_chars):
    with tempfile.TemporaryDirectory() as d:
        path = os.path.join(d, "img")
        with open(path, "wb") as f:
            f.write(image)
        try:
            # Chinese text reads best as one block of text (page segmentation mode 6)
            psm = ["--psm", "6"] if lang == "chi_sim" else []
            tsv = run(["tesseract", path, "stdout", "-l", lang] + psm + ["tsv"]).decode()
            boxes = run(["tesseract", path, "stdout", "-l", lang] + psm + ["makebox"]).decode() if with_chars else ""
        except RuntimeError:
            raise HttpError(400, {"msg": "cannot read image (send PNG or JPEG bytes)"})
    width = height = 0
    words = []
    for row in tsv.splitlines()[1:]:
        cols = row.split("\t")
        if len(cols) < 12:
            continue
        level, (x, y, w, h), conf, text = int(cols[0]), map(int, cols[6:10]), float(cols[10]), cols[11].strip()
        if level == 1:
            width, height = w, h
        if level != 5 or not text:
            continue
        words.append({"word": text, "x": x, "y": y, "width": w, "height": h, "angle": 0, "direction": 0,
                      "prob": max(0, int(round(conf))),
                      "pos": [{"x": x, "y": y}, {"x": x + w, "y": y}, {"x": x + w, "y": y + h}, {"x": x, "y": y + h}],
                      "charInfo": []})
    # makebox lines: "<char> left bottom right top page", origin at the bottom-left corner.
    chars = []
    for line in boxes.splitlines():
        m = re.match(r"^(\S+) (-?\d+) (-?\d+) (-?\d+) (-?\d+) \d+$", line)
        if m:
            c, l, b, r, t = m.group(1), *map(int, m.groups()[1:])
            chars.append((c, l, height - t, r - l, t - b))
    i = 0
    for wd in words if with_chars else []:
        for c in wd["word"]:
            for j in range(i, min(i + 5, len(chars))):  # match in order; skip a stray box or two
                if chars[j][0] == c:
                    _, x, y, w, h = chars[j]
                    wd["charInfo"].append({"word": c, "x": x, "y": y, "w": w, "h": h, "prob": wd["prob"]})
                    i = j + 1
                    break
    return {"prism_version": "1.0", "prism_wnum": len(words), "prism_wordsInfo": words,
            "content": " ".join(wd["word"] for wd in words),
            "width": width, "height": height, "orgWidth": width, "orgHeight": height, "angle": 0}


# ---------------------------------------------------------------- server state
class State:
    def __init__(self, data_dir, user_name):
        self.lock = threading.Lock()
        self.requests = collections.deque(maxlen=200)
        self.words = {}
        self.words_path = os.path.join(data_dir, "words.json") if data_dir else None
        if self.words_path and os.path.exists(self.words_path):
            with open(self.words_path, encoding="utf-8") as f:
                self.words = json.load(f)
        self.user = user_name
        self.openid = hashlib.sha1(user_name.encode()).hexdigest()
        self.unionid = hashlib.sha1(("union:" + user_name).encode()).hexdigest()
        self.codes, self.tokens, self.tts_tokens = {}, {}, set()
        self.avatar = make_png(64, 64, (70, 150, 220))
        self.asr = Recognizer()

    def save_words(self):
        if self.words_path:
            os.makedirs(os.path.dirname(self.words_path) or ".", exist_ok=True)
            tmp = self.words_path + ".tmp"
            with open(tmp, "w", encoding="utf-8") as f:
                json.dump(self.words, f, ensure_ascii=False, indent=1)
            os.replace(tmp, self.words_path)


class Handler(BaseHTTPRequestHandler):
    state: State = None

    # -- plumbing
    def do_GET(self):
        self.handle_request("GET")

    def do_POST(self):
        self.handle_request("POST")

    def handle_request(self, method):
        url = urlsplit(self.path)
        self.route_path = url.path
        self.query = dict(parse_qsl(url.query, keep_blank_values=True))
        self.body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        self.form = {}
        if "application/x-www-form-urlencoded" in (self.headers.get("Content-Type") or ""):
            self.form = dict(parse_qsl(self.body.decode("utf-8", "replace"), keep_blank_values=True))
        if not url.path.startswith("/__"):
            form = {k: v for k, v in self.form.items() if not (url.path == "/asr" and k == "q")}
            with self.state.lock:
                self.state.requests.append({"method": method, "path": url.path, "query": self.query, "form": form})
        handler = getattr(self, ROUTES.get((method, url.path.rstrip("/") or "/"), ""), None)
        try:
            if handler is None:
                raise HttpError(404, {"msg": "not found"})
            handler()
        except HttpError as e:
            self.send_json(e.obj, e.status)
        except Exception as e:  # keep the server up; report what broke
            self.log_error("error: %r", e)
            self.send_json({"msg": "internal error: %s" % e}, 500)

    def send(self, body, ctype, status=200):
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def send_json(self, obj, status=200):
        self.send(json.dumps(obj, ensure_ascii=False).encode("utf-8"), "application/json; charset=utf-8", status)

    def base(self):
        host = self.headers.get("Host") or "%s:%d" % self.server.server_address[:2]
        return "http://" + host

    def check_appcode(self):
        if self.headers.get("Authorization", "").strip() != "APPCODE " + APP_CODE:
            raise HttpError(401, {"msg": "unauthorized"})

    def int_param(self, name, default, lo, hi):
        try:
            v = int(self.query.get(name) or default)
        except ValueError:
            v = None
        if v is None or not lo <= v <= hi:
            raise HttpError(400, {"status": 40000001, "message": "bad parameter %s" % name})
        return v

    # -- A. English dictionary (Youdao text API)
    def h_POST_api(self):
        f = self.form
        q = f.get("q", "")
        sign = youdao_sign(f.get("appKey", ""), q, f.get("salt", ""), f.get("curtime", ""))
        if f.get("appKey") != APP_KEY or f.get("sign", "").upper() != sign:
            return self.send_json({"errorCode": "202", "query": q})
        e = EN.get(q.strip().lower())
        if e is None:
            return self.send_json({"errorCode": "302", "query": q})
        first = re.sub(r"^[a-z]+\.\s*", "", e["explains"][0]).split("；")[0]
        speech = self.base() + "/speech?text=" + quote(q) + "&accent="
        self.send_json({"errorCode": "0", "query": q, "translation": first,
                        "basic": {"uk-phonetic": e["uk"], "us-phonetic": e["us"], "uk-speech": speech + "uk",
                                  "us-speech": speech + "us", "explains": e["explains"]},
                        "web": e["web"]})

    # -- B. Chinese word dictionary
    def h_GET_cidian_word(self):
        self.check_appcode()
        w = self.query.get("word", "").strip()
        if w not in ZH:
            raise HttpError(404, {"msg": "not found"})
        self.send_json({"data": dict(word=w, **ZH[w])})

    # -- C. Chinese character dictionary
    def h_GET_zidian_word(self):
        self.check_appcode()
        c = self.query.get("word", "").strip()
        py = char_pinyin(c) if len(c) == 1 else None
        if py is None:
            raise HttpError(404, {"msg": "not found"})
        self.send_json({"data": {"pinyin": py}})

    # -- D. the app's cloud word store
    def h_POST_word(self):
        try:
            entry = json.loads(self.body.decode("utf-8"))
        except ValueError:
            raise HttpError(400, {"ok": False, "msg": "body is not JSON"})
        if not isinstance(entry, dict) or not str(entry.get("text") or "").strip():
            raise HttpError(400, {"ok": False, "msg": "text is required"})
        with self.state.lock:
            self.state.words[str(entry["text"]).strip()] = entry
            self.state.save_words()
        self.send_json({"ok": True})

    def h_GET_word(self):
        with self.state.lock:
            e = self.state.words.get(self.query.get("word", "").strip())
        if e is None:
            raise HttpError(404, {"msg": "not found"})
        self.send_json({"word": e.get("text", ""), "pinyin": e.get("pinyin", ""), "meaning": e.get("explain", ""),
                        "extra": e.get("extra", ""), "example": e.get("example", ""),
                        "wordClass": e.get("wordClass", ""), "phrase": e.get("phrase", "")})

    # -- E. pronunciation recordings
    def h_GET_speech(self):
        text, accent = self.query.get("text", "").strip(), self.query.get("accent", "us")
        if not text or accent not in ("uk", "us"):
            raise HttpError(400, {"msg": "need text and accent=uk|us"})
        voice = "en-gb" if accent == "uk" else "en-us"
        self.send(fix_wav_sizes(run(["espeak-ng", "-v", voice, "--stdout"], text.encode())), "audio/wav")

    # -- F. text to speech (Aliyun NLS RESTful TTS)
    # -- F'. the speech service's access token (shaped like Aliyun's CreateToken answer)
    def h_GET_token(self):
        token = secrets.token_hex(16)
        with self.state.lock:
            self.state.tts_tokens.add(token)
        self.send_json({"ErrMsg": "", "Token": {"Id": token, "ExpireTime": int(time.time()) + 86400,
                                                 "UserId": self.query.get("appkey", "")}})

    def h_GET_stream_v1_tts(self):
        text, voice = self.query.get("text", "").strip(), self.query.get("voice", "")
        with self.state.lock:
            if self.query.get("token") not in self.state.tts_tokens:
                raise HttpError(400, {"status": 40000001, "message": "invalid token"})
        if not text:
            raise HttpError(400, {"status": 40000001, "message": "text is empty"})
        if voice.lower() not in VOICES:
            raise HttpError(400, {"status": 40000001, "message": "unknown voice '%s'" % voice})
        fmt = self.query.get("format") or "wav"
        if fmt not in FORMATS:
            raise HttpError(400, {"status": 40000001, "message": "format must be wav, mp3 or pcm"})
        rate = self.int_param("sample_rate", 16000, 8000, 16000)
        if rate not in (8000, 16000):
            raise HttpError(400, {"status": 40000001, "message": "sample_rate must be 8000 or 16000"})
        audio = tts(text, VOICES[voice.lower()], fmt, rate, self.int_param("volume", 50, 0, 100),
                    self.int_param("speech_rate", 0, -500, 500), self.int_param("pitch_rate", 0, -500, 500))
        self.send(audio, FORMATS[fmt])

    # -- G. speech recognition (Youdao ASR)
    def h_POST_asr(self):
        lang = self.form.get("langType", "")
        if lang == "zh-CHS":
            return self.send_json({"errorCode": "4002", "items": [],
                                   "msg": "Chinese speech recognition is not available in this stand-in"})
        if lang != "en":
            return self.send_json({"errorCode": "102", "items": [], "msg": "langType must be en or zh-CHS"})
        q = self.form.get("q", "").strip().replace(" ", "+")  # an unescaped '+' arrives as ' '
        try:
            audio = base64.b64decode(q.replace("-", "+").replace("_", "/") + "=" * (-len(q) % 4), validate=True)
            rate = int(self.form.get("rate") or 16000)
            text = self.state.asr.recognize(audio, self.form.get("format", "").lower(), rate) if audio else ""
        except (ValueError, RuntimeError) as e:
            return self.send_json({"errorCode": "3001", "items": [], "msg": "cannot decode audio: %s" % e})
        if not text:
            return self.send_json({"errorCode": "4001", "items": []})
        self.send_json({"errorCode": "0", "items": [{"text": text}]})

    # -- H. text recognition in a photo (Aliyun OCR)
    def do_ocr(self, with_chars):
        lang = self.query.get("lang")
        if lang not in (None, "eng", "chi_sim"):
            raise HttpError(400, {"msg": "lang must be eng or chi_sim"})
        if not self.body:
            raise HttpError(400, {"msg": "empty body; send the image bytes"})
        if lang:
            return self.send_json(ocr(self.body, lang, with_chars))
        # No language given: like the real service, detect it, taking the reading the engine is surer of.
        def sureness(result):
            probs = [w["prob"] for w in result["prism_wordsInfo"]]
            return sum(probs) / len(probs) if probs else -1
        self.send_json(max((ocr(self.body, lng, with_chars) for lng in ("eng", "chi_sim")), key=sureness))

    def h_POST_ocr_advance(self):
        self.do_ocr(True)

    def h_POST_ocr_general(self):
        self.do_ocr(False)

    # -- I. WeChat sign-in
    def h_GET_sns_authorize(self):
        code = secrets.token_hex(16)
        with self.state.lock:
            self.state.codes[code] = self.query.get("scope", "snsapi_userinfo")
        self.send_json({"code": code, "state": self.query.get("state", "")})

    def h_GET_sns_oauth2_access_token(self):
        with self.state.lock:
            scope = self.state.codes.pop(self.query.get("code", ""), None)
            if scope is None:
                return self.send_json({"errcode": 40029, "errmsg": "invalid code"})
            token = secrets.token_hex(24)
            self.state.tokens[token] = scope
        self.send_json({"access_token": token, "expires_in": 7200, "refresh_token": secrets.token_hex(24),
                        "openid": self.state.openid, "scope": scope, "unionid": self.state.unionid})

    def h_GET_sns_userinfo(self):
        st = self.state
        if self.query.get("access_token") not in st.tokens or self.query.get("openid", st.openid) != st.openid:
            return self.send_json({"errcode": 40001, "errmsg": "invalid credential, access_token is invalid"})
        self.send_json({"openid": st.openid, "nickname": st.user, "sex": 0, "province": "", "city": "",
                        "country": "", "headimgurl": self.base() + "/avatar.png", "unionid": st.unionid})

    def h_GET_avatar_png(self):
        self.send(self.state.avatar, "image/png")

    # -- J. what the app asked for
    def h_GET___requests(self):
        with self.state.lock:
            reqs = list(self.state.requests)
        self.send_json(reqs)

    def h_POST___reset(self):
        with self.state.lock:
            self.state.requests.clear()
        self.send_json({"ok": True})


ROUTES = {("POST", "/api"): "h_POST_api", ("GET", "/cidian/word"): "h_GET_cidian_word",
          ("GET", "/zidian/word"): "h_GET_zidian_word", ("POST", "/word"): "h_POST_word",
          ("GET", "/word"): "h_GET_word", ("GET", "/speech"): "h_GET_speech",
          ("GET", "/token"): "h_GET_token", ("GET", "/stream/v1/tts"): "h_GET_stream_v1_tts", ("POST", "/asr"): "h_POST_asr",
          ("POST", "/ocr/advance"): "h_POST_ocr_advance", ("POST", "/ocr/general"): "h_POST_ocr_general",
          ("GET", "/sns/authorize"): "h_GET_sns_authorize",
          ("GET", "/sns/oauth2/access_token"): "h_GET_sns_oauth2_access_token",
          ("GET", "/sns/userinfo"): "h_GET_sns_userinfo", ("GET", "/avatar.png"): "h_GET_avatar_png",
          ("GET", "/__requests"): "h_GET___requests", ("POST", "/__reset"): "h_POST___reset"}


def main():
    ap = argparse.ArgumentParser(description="Stand-in for the dictation app's outside services")
    ap.add_argument("--port", type=int, required=True, help="0 picks a free port")
    ap.add_argument("--host", default="127.0.0.1")
    ap.add_argument("--data-dir", help="keep the word store in DIR/words.json too")
    ap.add_argument("--user-name", default="小明", help="the WeChat user who signs in")
    args = ap.parse_args()
    Handler.state = State(args.data_dir, args.user_name)
    server = ThreadingHTTPServer((args.host, args.port), Handler)
    signal.signal(signal.SIGTERM, lambda *_: sys.exit(0))  # so the temporary grammar files get removed
    print("PORT %d" % server.server_address[1], flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    main()
