package PridaNex;

class HashHolder
{
    public hf md5;

    public hf sha1;

    public hf sha256;

    public hf sha512;

    HashHolder()
    {
        this.md5 = new hf();

        this.sha1 = new hf();

        this.sha256 = new hf();

        this.sha512 = new hf();
    }
}
