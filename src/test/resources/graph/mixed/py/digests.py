import hashlib
import hmac as mac_lib
from Crypto.Cipher import AES


def fingerprint(data):
    h = hashlib.sha256(data)
    return h.hexdigest()


def sealed(key, data):
    cipher = AES.new(key, AES.MODE_GCM)
    return cipher.encrypt_and_digest(data)


def tag(key, data):
    return mac_lib.new(key, data, hashlib.sha1).digest()
