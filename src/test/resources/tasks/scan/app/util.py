import hashlib


def digest(data):
    return hashlib.sha256(data).hexdigest()


def run(data):
    return digest(data)
