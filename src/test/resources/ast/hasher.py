import hashlib
from Crypto.Cipher import AES

class Hasher:
    def run(self, key):
        url = "http://example.com/a"  # a comment
        d = hashlib.sha256(key).hexdigest()
        c = AES.new(key, AES.MODE_GCM)
        return d
