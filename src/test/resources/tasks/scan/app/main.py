from app import util
import hashlib


def start(text):
    h = hashlib.md5(text)
    return util.run(text)
